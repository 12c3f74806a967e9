/*
 * Draws an OpenGL ES ring chart: a full track ring, a progress arc, and a filled inner disc that
 * covers the center. All three come from 1000-triangle circle fans built in onSurfaceChanged. Each
 * frame first runs a bouncing intro that grows the track to 1000 sections. Once that settles,
 * animating turns on and current eases toward target, drawn as current/maxValue of the ring. The
 * public numeric fields are read on every frame, so changes to target, speed, acceleration or
 * maxValue show on the next draw.
 */
package widget.ui;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.velnebex.passport.android.view.InnerPieChartContentView;

public class PieChartRenderer implements GLSurfaceView.Renderer {


    public long current;
    public long speed;
    public long acceleration;
    public long target;
    public long startTime;
    public long maxValue;
    public int progress;
    public int velocity;
    public int innerRadius;
    public boolean paused;
    public boolean animating;

    public float[] innerVertices;
    public float[] outerVertices;
    public float[] fillColor;
    public float[] trackColor;
    public float[] progressColor;

    public InnerPieChartContentView contentView;

    /**
     * current starts at -1 and paused starts at true; the initial fillColor is replaced in
     * onSurfaceCreated.
     */
    public PieChartRenderer(InnerPieChartContentView contentView){
        super();

        maxValue = 0L;
        acceleration = 0L;
        speed = 0L;
        target = 0L;
        current = -1L;
        startTime = 0L;
        progress = 0;
        velocity = 0;
        paused = true;
        animating = false;
        fillColor = new float[] { 1.0F, 0.0F, 1.0F, 1.0F };
        trackColor = new float[] { 1.0F, 1.0F, 1.0F, 1.0F };
        progressColor = new float[] { 1.0F, 0.0F, 0.0F, 1.0F };
        this.contentView = contentView;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // Bouncing intro of the track until it settles, then the progress animation takes over
        if (!animating)
        {
            // The intro moves like a ball under gravity. velocity grows by 2 per frame, so
            // progress runs 2, 6, 12, and so on, until it passes 1000. A bounce keeps velocity
            // minus 10, reversed and capped at -30: 64 becomes -54, is capped to -30, then is -28
            // after the step below. The intro ends on the first overshoot whose velocity is
            // between 1 and 10.
            progress = progress + velocity;
            if (1000 < progress)
            {
                progress = 1000;
                if (10 < velocity)
                {
                    velocity = 0 - (velocity - 10);
                    if (velocity < -30)
                        velocity = -30;
                } else
                if (velocity > 0)
                {
                    animating = true;
                }
            } else
            if (progress < 0)
            {
                // Dropping below zero stops the bounce, and the climb restarts from rest.
                velocity = 0;
                progress = 0;
            }
            velocity = velocity + 2;
        } else {
            long l;

            l = current;
            long l1 = target;
            progress = 1000;
            // Speed grows by acceleration while current is in the first half of target, and after
            // that shrinks only while it exceeds twice acceleration; the final step snaps to
            // target. Example: target 100, speed 10, acceleration 5, from 0 gives 10, 25, 45, 70,
            // 90, then 100. A target below current is reached in one step.
            if (l != l1) {
                if (l + speed < l1) {
                    current = l + speed;
                    if (current <= l1 / 2L) {
                        speed = speed + acceleration;
                    } else if (2L * acceleration < speed) {
                        speed = speed - acceleration;
                    }
                }
                else {
                    current = l1;
                }
            } else {
                current = l1;
            }
        }

        drawSection(gl, progress, trackColor);
        // Progress sections are current/maxValue scaled to 1000 and rounded: current 250 of
        // maxValue 1000 gives 250, a quarter of the ring.
        drawSection(gl, (int) ((float) current / maxValue * 1000.0F + 0.5F), progressColor);
        if (animating && current == target && !paused) {
            drawSection(gl, 1000, progressColor);
        }
        // The inner disc is drawn last and covers the centers of both fans, so only a band of
        // width rad - innerRadius shows.
        gl.glColor4f(fillColor[0], fillColor[1], fillColor[2], fillColor[3]);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(innerVertices));
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3000);

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The center is half the size in whole pixels, and the radius is the smaller half minus
        // 10. Example for 600x800: center (300, 400), rad 290, innerRadius 261, and contentView
        // gets 522.
        int wCoord = (int)(width / 2 + 0.5F);
        int hCoord = (int)(height / 2 + 0.5F);
        int rad = width < height ? wCoord - 10 : hCoord - 10;
        outerVertices = new float[6000];
        fillCircleVertices(outerVertices, (float)wCoord, (float)hCoord, (float)rad);
        innerRadius = (int)((float)rad * 0.9F);
        innerVertices = new float[6000];
        fillCircleVertices(innerVertices, (float)wCoord, (float)hCoord, (float)innerRadius);

        gl.glViewport(0,0, width, height);
        gl.glLoadIdentity();
        // Coordinates are in pixels with y pointing up, which makes the fans run clockwise on
        // screen.
        GLU.gluOrtho2D(gl, 0.0F,(float)width, 0.0F,(float)height);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        if (contentView != null)
            contentView.setViewSize(innerRadius * 2);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        float background_color[] = { 0.949F, 0.949F, 0.949F, 1f };

        gl.glClearColor(background_color[0], background_color[1], background_color[2], background_color[3]);

        // Resets fillColor to opaque white, replacing the value set in the constructor.
        fillColor[0] = 1.0F;
        fillColor[1] = 1.0F;
        fillColor[2] = 1.0F;
        fillColor[3] = 1.0F;
    }

    // Draws the first "sections" of the 1000 outer circle slices in the given color
    public final void drawSection(GL10 gl10, int sections, float color[])
    {
        // Clamps sections to 0..1000. The first sections × 6 floats are copied from outerVertices
        // and the rest stay zero. All 3000 vertices are still drawn, but the extra triangles
        // collapse to the origin and cover nothing.
        if (sections < 0)
            sections = 0;
        else
        if (1000 < sections)
            sections = 1000;
        float vertices[] = new float[6000];
        int ii = 0;
        for (int i = 0; i < sections; i++)
        {
            for (int i1 = 0; i1 < 6; i1++)
            {
                vertices[ii] = outerVertices[ii];
                ii++;
            }

        }

        gl10.glColor4f(color[0], color[1], color[2], color[3]);
        gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(vertices));
        gl10.glDrawArrays(GL10.GL_TRIANGLES, 0, 3000);
    }

    public final FloatBuffer toFloatBuffer(float a[])
    {
        // GL reads vertex arrays from a direct buffer in native byte order, and position 0 makes
        // it read from the first float. A new buffer is allocated on every call.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * a.length);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(a);
        floatBuffer.position(0);
        return floatBuffer;
    }

    // Fills 1000 triangles (center + two rim points each) starting at the top, going clockwise
    public final void fillCircleVertices(float a[], float f, float f1, float f2)
    {
        // Slice j uses angle index k = (999 - j + 250) % 1000, in steps of 2π/1000. j = 0 gives k
        // = 249, the slice that ends at 90°, the top. k falls as j rises, so the slices go
        // clockwise. Each slice writes 6 floats, the center and then two rim points, so 1000
        // slices fill all 6000.
        int i = 0;
        for (int j = 0; j < 1000; j++)
        {
            int k = ((1000 - j) - 1 + 250) % 1000;
            int l = i + 1;
            a[i] = f;
            int i1 = l + 1;
            a[l] = f1;
            int j1 = i1 + 1;
            a[i1] = f + f2 * (float)Math.cos((float)(0.002F * (float)k * 3.1415926535897931D));
            int k1 = j1 + 1;
            a[j1] = f1 + f2 * (float)Math.sin((float)(0.002F * (float)k * 3.1415926535897931D));
            int l1 = k1 + 1;
            a[k1] = f + f2 * (float)Math.cos((float)(0.002F * (float)(k + 1) * 3.1415926535897931D));
            i = l1 + 1;
            a[l1] = f1 + f2 * (float)Math.sin((float)(0.002F * (float)(k + 1) * 3.1415926535897931D));
        }

    }

}
