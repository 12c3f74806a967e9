/*
 * Backs a RecyclerView of consent checkboxes, each row showing a CheckItem's text and, when it has
 * link text, a tappable link. The constructor copies the caller's items into the static items
 * list. Binding, counting and the click listeners read that list, and CheckItemClickListener
 * writes checked states into it. Link taps arrive through LinkClickListener or
 * ConsentLinkClickListener, and both call handleItemClick. That method either opens a browser
 * dialog for linkUrl, or runs JavaScript in the WebView to reach a section and scrolls the
 * ScrollView to the top.
 */
package app.consent.agreement;

import app.util.AppUtils;
import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.text.link.LinkClickMovementMethod;
import app.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.velnebex.passport.android.AgreementActivity;
import net.velnebex.passport.android.dialog.OpenBrowserDialogFragment;
import net.velnebex.passport.android.model.CheckItem;
import net.velnebex.passport.android.my.R;

import support.request.RequestFactory;

public class AgreementAdapter extends RecyclerView.Adapter {
    public LinkHandler linkHandler;
    public Context context;
    /**
     * Static, so every AgreementAdapter shares it: building a new adapter replaces the list that
     * listeners of an earlier one read and write.
     */
    public static List<CheckItem> items;
    public WebView webView;
    public ScrollView scrollView;
    public AgreementCallback callback;
    /**
     * Set in onCreateViewHolder to the most recently created holder, which need not be the one
     * most recently bound.
     */
    public AgreementViewHolder currentHolder;

    public AgreementAdapter(Context context, List<CheckItem> list, WebView webView, ScrollView scrollView, AgreementCallback agreementCallback) {
        this.context = context;

        // Each item is copied field by field, so checking a box changes only the copies and not
        // the caller's CheckItem objects; an empty input gives an empty list.
        List<CheckItem> arrayList = new ArrayList<>();
        if (list.size() != 0) {
            for (CheckItem checkItem : list) {
                CheckItem copy = new CheckItem();
                copy.text = checkItem.text;
                copy.linkText = checkItem.linkText;
                copy.linkUrl = checkItem.linkUrl;
                copy.iframeId = checkItem.iframeId;
                copy.sectionId = checkItem.sectionId;
                copy.checked = checkItem.checked;

                arrayList.add(copy);
            }
        }
        items = arrayList;

        this.webView = webView;
        this.scrollView = scrollView;

        this.callback = agreementCallback;
    }

    /**
     * A non-empty linkUrl wins and opens OpenBrowserDialogFragment through the activity held by
     * the callback, which is cast to AgreementActivity.AdapterCallback. Otherwise a non-empty
     * sectionId becomes a JavaScript URL loaded into the WebView. A null adapter, or a null
     * callback when linkUrl is set, ends in a NullPointerException from throw null.
     */
    public static void handleItemClick(AgreementAdapter agreementAdapter, int position) {
        if (agreementAdapter != null) {
            if (!AppUtils.isEmpty(items.get(position).linkUrl)) {
                AgreementActivity.AdapterCallback adapterCallback = (AgreementActivity.AdapterCallback) agreementAdapter.callback;
                if (adapterCallback != null) {
                    OpenBrowserDialogFragment.newInstance(1, items.get(position).linkUrl, null, null).display(adapterCallback.activity.getSupportFragmentManager());
                } else {
                    throw null;
                }
            } else {
                if (!AppUtils.isEmpty(items.get(position).sectionId)) {
                    String str;
                    // With an iframeId the iframe format string is used, and sectionId gets a
                    // leading "#" if it lacks one: "terms" becomes "#terms", while "#terms" is
                    // passed as is.
                    if (!AppUtils.isEmpty(items.get(position).iframeId)) {
                        if (items.get(position).sectionId.startsWith("#")) {
                            str = agreementAdapter.context.getString(R.string.agreement_webview_iframe_javascript, items.get(position).iframeId, items.get(position).sectionId);
                        } else {
                            str = agreementAdapter.context.getString(R.string.agreement_webview_iframe_javascript, items.get(position).iframeId, new StringBuilder("#").append(items.get(position).sectionId).toString());
                        }
                    } else {
                        str = agreementAdapter.context.getString(R.string.agreement_webview_javascript, items.get(position).sectionId);
                    }
                    agreementAdapter.webView.loadUrl(str);
                }
                // Runs whenever linkUrl is empty, even when sectionId is also empty and nothing
                // was loaded.
                agreementAdapter.scrollView.scrollTo(0, 0);
            }
        } else {
            throw null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        AgreementViewHolder agreementViewHolder = (AgreementViewHolder) viewHolder;
        agreementViewHolder.checkBox.setChecked(items.get(position).checked);
        agreementViewHolder.checkBox.setOnClickListener(new CheckItemClickListener(this, position, agreementViewHolder));

        if (!AppUtils.isEmpty(items.get(position).linkText)) {
            AgreementViewHolder holder = agreementViewHolder;
            holder.label.setText(items.get(position).text + "(" + items.get(position).linkText + ")");
            agreementViewHolder.label.setContentDescription(items.get(position).text + "(" + items.get(position).linkText + ")");

            // linkText is quoted before compiling, so characters like "(" or "." in it match as
            // literals, not pattern syntax.
            Pattern pattern = Pattern.compile(Pattern.quote(items.get(position).linkText));
            // The link target is the section JavaScript built from sectionId; UrlTransformFilter
            // returns this same string for every match, so the span's URL does not depend on the
            // matched text.
            String string = context.getString(R.string.agreement_webview_javascript, items.get(position).sectionId);
            TextView label = agreementViewHolder.label;
            Linkify.addLinks(label, pattern, string, null, new UrlTransformFilter(this, string));
            // A highlight color of 0 is fully transparent, so pressing the link shows no
            // highlight.
            label.setHighlightColor(0);
            AccessibilityManager accessibilityManager = (AccessibilityManager) ResourceHelper.instance.context.getSystemService("accessibility");
            // With touch exploration on, the whole label opens the link instead of the link span
            if (!accessibilityManager.isEnabled() || !accessibilityManager.isTouchExplorationEnabled()) {
                // Only the link span reacts here, and its tap goes to LinkClickListener, which
                // calls handleItemClick.
                agreementViewHolder.label.setLinksClickable(true);
                LinkClickMovementMethod linkClickMovementMethod = new LinkClickMovementMethod();
                linkClickMovementMethod.listener = new LinkClickListener(this, position);
                agreementViewHolder.label.setMovementMethod(linkClickMovementMethod);
            } else {
                agreementViewHolder.label.setLinksClickable(false);
                agreementViewHolder.label.setOnClickListener(new ConsentLinkClickListener(this, position));
            }
        } else {
            agreementViewHolder.label.setText(items.get(position).text);
            agreementViewHolder.label.setContentDescription(items.get(position).text);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.consent_recycler, viewGroup, false);
        AgreementViewHolder agreementViewHolder = new AgreementViewHolder(view);
        currentHolder = agreementViewHolder;
        return agreementViewHolder;
    }

    @Override
    public int getItemCount() {
        // Counts the shared static list, so it reflects whichever adapter was constructed last.
        return items.size();
    }

    public static class AgreementViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView label;

        public AgreementViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.consentCheckBox);
            label = (TextView) view.findViewById(R.id.consentCheckBoxLabel);
        }
    }

    /**
     * Empty marker; CheckItemClickListener casts linkHandler to
     * AgreementActivity.AsyncTaskCallback.ItemLinkHandler to reach the activity.
     */
    public interface LinkHandler {
    }
}
