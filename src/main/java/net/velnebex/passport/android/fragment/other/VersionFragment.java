/*
 * Shows the app's version name and a long list of third-party license notices on one screen.
 * onCreateView inflates the settings_version layout, fills the app_version text from the package
 * manager, and then calls populateLicenses. populateLicenses builds the licenseItems list of
 * Option records and turns each record into a TextView, stacked under the license title inside a
 * ConstraintLayout. Each Option carries its display text in label, a Gravity constant in count,
 * and in selected whether the row is marked as an accessibility heading. If building the rows
 * throws an IOException, an alert dialog is shown and the fragment is popped from the back stack.
 */
package net.velnebex.passport.android.fragment.other;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.view.ViewCompat;

import support.request.RequestFactory;

import app.model.Option;

import app.util.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

/**
 * アプリのバージョン情報とライセンス表記を表示するFragment
 */
public class VersionFragment extends MujiBaseFragment {
    /**
     * The rows to show, in display order. onCreateView replaces this with a fresh list before
     * populateLicenses fills it, so rows from an earlier view creation are not carried into a new
     * view.
     */
    public List<Option> licenseItems;


    /**
     * Sets up the action bar and is separate from view creation, so changing the title does not
     * touch the license rows built in onCreateView.
     */
    @Override
    public void initViews() {
        hideActionBarViews();
        // Passes a visible title string and a separate accessibility string, so the spoken title
        // can differ from the text on screen.
        setActionBarTitleWithDescription(
                getString(R.string.version_information_title),
                getString(R.string.accessibility_version_information_title));
        showBackButton();
    }

    /**
     * Only defers to the base class and does no work of its own. The license rows are therefore
     * built once per view creation, not again on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity's inflater rather than the one passed in, and inflates with a null
        // parent. Because of the null parent, the root's XML layout parameters are not resolved
        // against the container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.settings_version, null);

        // app_version must exist in settings_version; without it, version is null and the setText
        // call below fails.
        TextView version = (TextView) view.findViewById(R.id.app_version);

        // A fresh list is needed before populateLicenses, which adds rows to it and then walks it
        // to build the views.
        licenseItems = new ArrayList<>();

        PackageInfo packageInfo;
        // If the lookup throws NameNotFoundException, the exception is swallowed. The version text
        // keeps whatever the layout defines, and license building still runs.
        try {
            // Looks up this app's own package. GET_ACTIVITIES also loads activity info, but only
            // versionName is read here. For a versionName of "2.1.0", both the visible text and
            // the spoken description are formatted from that same value through their own format
            // strings.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            version.setText(getString(R.string.settings_version, packageInfo.versionName));
            version.setContentDescription(getString(R.string.accessibility_settings_version, packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }

        // An IOException from the raw resource read or from the empty-list check lands in the
        // catch below. Even then, the partly built view is still returned at the end.
        try {
            populateLicenses(view);
        } catch (IOException e) {
            // Shows a generic failure message, then leaves the screen by popping the back stack,
            // but only when a fragment manager is available.
            AlertDialogFragment.createWithMessage(getResources().getString(R.string.api_error_message_failed)).display(getFragmentManager());
            if(getFragmentManager()!=null) getFragmentManager().popBackStack();
        }

        return view;
    }

    /**
     * ライセンス表記の各項目を作成し、タイトルの下に順に表示する
     * @param view 画面のルートビュー
     */
    public final void populateLicenses(final View view) throws IOException {

        // license_title does two jobs: it receives the raw-resource heading, and its id is the
        // anchor the first license row is placed under.
        final TextView licenseTitle = (TextView) view.findViewById(R.id.license_title);

        // readRawResource can throw IOException. That exception leaves populateLicenses before any
        // row exists and is handled in onCreateView.
        String rawString = ResourceReader.readRawResource(R.raw.licence_title);
        licenseTitle.setText(rawString);

        // Rows are built as a chain. Each Option is passed with licenseItems to addAndCreateNext,
        // and the Option it returns is the one configured for the next row; option2 comes from
        // option1, option3 from option2, and so on up to option51.
        Option option1 = new Option();
        StringBuilder sb1 = new StringBuilder();
        // formatSingle takes the fragment, the text, and the same builder in both builder
        // positions. Its return value becomes the row text.
        option1.label = RequestFactory.formatSingle(this, "Apache", sb1, sb1);
        // count holds a Gravity constant that the layout loop passes to setGravity: START for most
        // rows, CENTER for a few.
        option1.count = Gravity.START;
        // When selected is true, the layout loop marks this TextView as an accessibility heading.
        // Rows that never set it keep Option's default value.
        option1.selected = true;

        Option option2 = RequestFactory.addAndCreateNext(licenseItems, option1);
        StringBuilder sb2 = new StringBuilder();
        option2.label = RequestFactory.formatSingle(this, "Copyright 2014 Example Corporation", sb2, sb2);
        option2.count = Gravity.START;

        Option option3 = RequestFactory.addAndCreateNext(licenseItems, option2);
        StringBuilder sb3 = new StringBuilder();
        // formatPair takes two text pieces, each followed by the same builder, and returns the
        // combined row text used as the label.
        option3.label = RequestFactory.formatPair(this,
                "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License.",
                sb3, "You may obtain a copy of the License at", sb3);
        option3.count = Gravity.START;

        Option option4 = RequestFactory.addAndCreateNext(licenseItems, option3);
        StringBuilder sb4 = new StringBuilder();
        option4.label = RequestFactory.formatSingle(this, "http://www.apache.org/licenses/LICENSE-2.0", sb4, sb4);
        // CENTER on this row only shows as centered because the loop gives every row full width.
        option4.count = Gravity.CENTER;

        Option option5 = RequestFactory.addAndCreateNext(licenseItems, option4);
        StringBuilder sb5 = new StringBuilder();
        option5.label = RequestFactory.formatPair(this,
                "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.",
                sb5,
                "See the License for the specific language governing permissions and limitations under the License.",
                sb5);
        option5.count = Gravity.START;

        Option option6 = RequestFactory.addAndCreateNext(licenseItems, option5);
        StringBuilder sb6 = new StringBuilder();
        option6.label = RequestFactory.formatPair(this, "ZXing", sb6, "Copyright (C) 2008 ZXing authors", sb6);
        option6.count = Gravity.START;

        Option option7 = RequestFactory.addAndCreateNext(licenseItems, option6);
        // This row skips RequestFactory for its text. The builder starts from three appendLine
        // results joined with +, and new String copies the builder's current content as the label.
        StringBuilder sb7 = new StringBuilder(appendLine("Barcode4J")
                + appendLine("Copyright 2002-2010 Alex Sample")
                + appendLine("Copyright 2005-2006 Chris Sample"));
        // new String(sb7) snapshots the builder, so any later change to sb7 would not reach the
        // label.
        option7.label = new String(sb7);
        option7.count = Gravity.START;

        Option option8 = RequestFactory.addAndCreateNext(licenseItems, option7);
        StringBuilder sb8 = new StringBuilder();
        option8.label = RequestFactory.formatPair(this, "OkHttp", sb8, "Copyright 2016 Square, Inc.", sb8);
        option8.count = Gravity.START;

        Option option9 = RequestFactory.addAndCreateNext(licenseItems, option8);
        StringBuilder sb9 = new StringBuilder();
        option9.label = RequestFactory.formatPair(this, "Gson", sb9, "Copyright 2008 Google Inc.", sb9);
        option9.count = Gravity.START;

        Option option10 = RequestFactory.addAndCreateNext(licenseItems, option9);
        StringBuilder sb10 = new StringBuilder();
        option10.label = RequestFactory.formatSingle(this, "Apache License", sb10, sb10);
        option10.count = Gravity.CENTER;
        // The second heading row is both centered and marked as an accessibility heading, unlike
        // option1, which is a heading aligned to START.
        option10.selected = true;

        Option option11 = RequestFactory.addAndCreateNext(licenseItems, option10);
        StringBuilder sb11 = new StringBuilder();
        option11.label = RequestFactory.formatPair(this, "Version 2.0, January 2004", sb11, "http://www.apache.org/licenses/", sb11);
        option11.count = Gravity.CENTER;

        Option option12 = RequestFactory.addAndCreateNext(licenseItems, option11);
        StringBuilder sb12 = new StringBuilder();
        option12.label = RequestFactory.formatSingle(this, "   TERMS AND CONDITIONS FOR USE, REPRODUCTION, AND DISTRIBUTION", sb12, sb12);
        option12.count = Gravity.START;

        Option option13 = RequestFactory.addAndCreateNext(licenseItems, option12);
        StringBuilder sb13 = new StringBuilder();
        option13.label = RequestFactory.formatSingle(this, "   1. Definitions.", sb13, sb13);
        option13.count = Gravity.START;
        // Each numbered section title in the following block sets selected, so screen readers can
        // jump between sections.
        option13.selected = true;

        Option option14 = RequestFactory.addAndCreateNext(licenseItems, option13);
        StringBuilder sb14 = new StringBuilder();
        option14.label = RequestFactory.formatPair(this, "      \"License\" shall mean the terms and conditions for use, reproduction,", sb14,
                "      and distribution as defined by Sections 1 through 9 of this document.", sb14);
        option14.count = Gravity.START;

        Option option15 = RequestFactory.addAndCreateNext(licenseItems, option14);
        StringBuilder sb15 = new StringBuilder();
        option15.label = RequestFactory.formatPair(this, "      \"Licensor\" shall mean the copyright owner or entity authorized by", sb15,
                "      the copyright owner that is granting the License.", sb15);
        option15.count = Gravity.START;

        Option option16 = RequestFactory.addAndCreateNext(licenseItems, option15);
        StringBuilder sb16 = new StringBuilder();
        // Longer paragraphs give the same builder to several appendLines calls, each with three
        // lines of text. The final line is then passed with that builder to formatSingle, whose
        // result becomes the label.
        RequestFactory.appendLines(this, "      \"Legal Entity\" shall mean the union of the acting entity and all", sb16,
                "      other entities that control, are controlled by, or are under common",
                "      control with that entity. For the purposes of this definition,");
        RequestFactory.appendLines(this, "      \"control\" means (i) the power, direct or indirect, to cause the", sb16,
                "      direction or management of such entity, whether by contract or",
                "      otherwise, or (ii) ownership of fifty percent (50%) or more of the");
        // The label is whatever formatSingle returns for this last line and sb16. sb16 is the same
        // builder the two appendLines calls above received, so the order of the calls follows the
        // order of the text.
        option16.label = RequestFactory.formatSingle(this, "      outstanding shares, or (iii) beneficial ownership of such entity.", sb16, sb16);
        option16.count = Gravity.START;

        Option option17 = RequestFactory.addAndCreateNext(licenseItems, option16);
        StringBuilder sb17 = new StringBuilder();
        option17.label = RequestFactory.formatPair(this, "      \"You\" (or \"Your\") shall mean an individual or Legal Entity", sb17,
                "      exercising permissions granted by this License.", sb17);
        option17.count = Gravity.START;

        Option option18 = RequestFactory.addAndCreateNext(licenseItems, option17);
        // Same direct-builder style as option7: three appendLine results concatenated into the
        // builder's starting content, then copied out as the label.
        StringBuilder sb18 = new StringBuilder(appendLine("      \"Source\" form shall mean the preferred form for making modifications,")
                + appendLine("      including but not limited to software source code, documentation")
                + appendLine("      source, and configuration files."));
        option18.label = new String(sb18);
        option18.count = Gravity.START;

        Option option19 = RequestFactory.addAndCreateNext(licenseItems, option18);
        StringBuilder sb19 = new StringBuilder();
        RequestFactory.appendLines(this, "      \"Object\" form shall mean any form resulting from mechanical", sb19,
                "      transformation or translation of a Source form, including but",
                "      not limited to compiled object code, generated documentation,");
        option19.label = RequestFactory.formatSingle(this, "      and conversions to other media types.", sb19, sb19);
        option19.count = Gravity.START;

        Option option20 = RequestFactory.addAndCreateNext(licenseItems, option19);
        StringBuilder sb20 = new StringBuilder();
        RequestFactory.appendLines(this, "      \"Work\" shall mean the work of authorship, whether in Source or", sb20,
                "      Object form, made available under the License, as indicated by a",
                "      copyright notice that is included in or attached to the work");
        option20.label = RequestFactory.formatSingle(this, "      (an example is provided in the Appendix below).", sb20, sb20);
        option20.count = Gravity.START;

        Option option21 = RequestFactory.addAndCreateNext(licenseItems, option20);
        StringBuilder sb21 = new StringBuilder();
        RequestFactory.appendLines(this, "      \"Derivative Works\" shall mean any work, whether in Source or Object", sb21,
                "      form, that is based on (or derived from) the Work and for which the",
                "      editorial revisions, annotations, elaborations, or other modifications");
        RequestFactory.appendLines(this, "      represent, as a whole, an original work of authorship. For the purposes", sb21,
                "      of this License, Derivative Works shall not include works that remain",
                "      separable from, or merely link (or bind by name) to the interfaces of,");
        option21.label = RequestFactory.formatSingle(this, "      the Work and Derivative Works thereof.", sb21, sb21);
        option21.count = Gravity.START;

        Option option22 = RequestFactory.addAndCreateNext(licenseItems, option21);
        StringBuilder sb22 = new StringBuilder();
        RequestFactory.appendLines(this, "      \"Contribution\" shall mean any work of authorship, including", sb22,
                "      the original version of the Work and any modifications or additions",
                "      to that Work or Derivative Works thereof, that is intentionally");
        RequestFactory.appendLines(this, "      submitted to Licensor for inclusion in the Work by the copyright owner", sb22,
                "      or by an individual or Legal Entity authorized to submit on behalf of",
                "      the copyright owner. For the purposes of this definition, \"submitted\"");
        RequestFactory.appendLines(this, "      means any form of electronic, verbal, or written communication sent", sb22,
                "      to the Licensor or its representatives, including but not limited to",
                "      communication on electronic mailing lists, source code control systems,");
        RequestFactory.appendLines(this, "      and issue tracking systems that are managed by, or on behalf of, the", sb22,
                "      Licensor for the purpose of discussing and improving the Work, but",
                "      excluding communication that is conspicuously marked or otherwise");
        option22.label = RequestFactory.formatSingle(this, "      designated in writing by the copyright owner as \"Not a Contribution.\"", sb22, sb22);
        option22.count = Gravity.START;

        Option option23 = RequestFactory.addAndCreateNext(licenseItems, option22);
        StringBuilder sb23 = new StringBuilder(appendLine("      \"Contributor\" shall mean Licensor and any individual or Legal Entity")
                + appendLine("      on behalf of whom a Contribution has been received by Licensor and")
                + appendLine("      subsequently incorporated within the Work.")
        );
        option23.label = new String(sb23);
        option23.count = Gravity.START;

        Option option24 = RequestFactory.addAndCreateNext(licenseItems, option23);
        // Single-line section titles start from newBuilderOf and copy its content as the label;
        // the title is then marked with selected below.
        StringBuilder sb24 = RequestFactory.newBuilderOf("   2. Grant of Copyright License.");
        option24.label = new String(sb24);
        option24.count = Gravity.START;
        option24.selected = true;

        Option option25 = RequestFactory.addAndCreateNext(licenseItems, option24);
        StringBuilder sb25 = new StringBuilder();
        RequestFactory.appendLines(this, "      Subject to the terms and conditions of", sb25,
                "      this License, each Contributor hereby grants to You a perpetual,",
                "      worldwide, non-exclusive, no-charge, royalty-free, irrevocable");
        // This paragraph mixes the two styles on one builder. appendLines receives sb25 first,
        // then three appendLine results are appended directly, and the label copies whatever sb25
        // holds at the end.
        sb25.append(appendLine("      copyright license to reproduce, prepare Derivative Works of,")
                + appendLine("      publicly display, publicly perform, sublicense, and distribute the")
                + appendLine("      Work and such Derivative Works in Source or Object form.")
        );
        option25.label = new String(sb25);
        option25.count = Gravity.START;

        Option option26 = RequestFactory.addAndCreateNext(licenseItems, option25);
        StringBuilder sb26 = RequestFactory.newBuilderOf("   3. Grant of Patent License.");
        option26.label = new String(sb26);
        option26.count = Gravity.START;
        option26.selected = true;

        Option option27 = RequestFactory.addAndCreateNext(licenseItems, option26);
        StringBuilder sb27 = new StringBuilder();
        RequestFactory.appendLines(this, "      Subject to the terms and conditions of", sb27,
                "      this License, each Contributor hereby grants to You a perpetual,",
                "      worldwide, non-exclusive, no-charge, royalty-free, irrevocable");
        RequestFactory.appendLines(this, "      (except as stated in this section) patent license to make, have made,", sb27,
                "      use, offer to sell, sell, import, and otherwise transfer the Work,",
                "      where such license applies only to those patent claims licensable");
        RequestFactory.appendLines(this, "      by such Contributor that are necessarily infringed by their", sb27,
                "      Contribution(s) alone or by combination of their Contribution(s)",
                "      with the Work to which such Contribution(s) was submitted. If You");
        RequestFactory.appendLines(this, "      institute patent litigation against any entity (including a", sb27,
                "      cross-claim or counterclaim in a lawsuit) alleging that the Work",
                "      or a Contribution incorporated within the Work constitutes direct");
        // The closing lines go through appendLine and are appended to the same builder after the
        // four appendLines calls, keeping the sentence order of the paragraph.
        sb27.append(appendLine("      or contributory patent infringement, then any patent licenses")
                + appendLine("      granted to You under this License for that Work shall terminate")
                + appendLine("      as of the date such litigation is filed.")
        );
        option27.label = new String(sb27);
        option27.count = Gravity.START;

        Option option28 = RequestFactory.addAndCreateNext(licenseItems, option27);
        StringBuilder sb28 = RequestFactory.newBuilderOf("   4. Redistribution.");
        option28.label = new String(sb28);
        option28.count = Gravity.START;
        option28.selected = true;

        Option option29 = RequestFactory.addAndCreateNext(licenseItems, option28);
        StringBuilder sb29 = new StringBuilder();
        RequestFactory.appendLines(this, "      You may reproduce and distribute copies of the", sb29,
                "      Work or Derivative Works thereof in any medium, with or without",
                "      modifications, and in Source or Object form, provided that You");
        option29.label = RequestFactory.formatSingle(this, "      meet the following conditions:", sb29, sb29);
        option29.count = Gravity.START;

        Option option30 = RequestFactory.addAndCreateNext(licenseItems, option29);
        StringBuilder sb30 = new StringBuilder();
        option30.label = RequestFactory.formatPair(this, "      (a) You must give any other recipients of the Work or", sb30,
                "          Derivative Works a copy of this License; and", sb30);
        option30.count = Gravity.START;

        Option option31 = RequestFactory.addAndCreateNext(licenseItems, option30);
        StringBuilder sb31 = new StringBuilder();
        option31.label = RequestFactory.formatPair(this, "      (b) You must cause any modified files to carry prominent notices", sb31,
                "          stating that You changed the files; and", sb31);
        option31.count = Gravity.START;

        Option option32 = RequestFactory.addAndCreateNext(licenseItems, option31);
        StringBuilder sb32 = new StringBuilder();
        RequestFactory.appendLines(this, "      (c) You must retain, in the Source form of any Derivative Works", sb32,
                "          that You distribute, all copyright, patent, trademark, and",
                "          attribution notices from the Source form of the Work,");
        option32.label = RequestFactory.formatPair(this, "          excluding those notices that do not pertain to any part of", sb32,
                "          the Derivative Works; and", sb32);
        option32.count = Gravity.START;

        Option option33 = RequestFactory.addAndCreateNext(licenseItems, option32);
        StringBuilder sb33 = new StringBuilder();
        RequestFactory.appendLines(this, "      (d) If the Work includes a \"NOTICE\" text file as part of its", sb33,
                "          distribution, then any Derivative Works that You distribute must",
                "          include a readable copy of the attribution notices contained");
        RequestFactory.appendLines(this, "          within such NOTICE file, excluding those notices that do not", sb33,
                "          pertain to any part of the Derivative Works, in at least one",
                "          of the following places: within a NOTICE text file distributed");
        RequestFactory.appendLines(this, "          as part of the Derivative Works; within the Source form or", sb33,
                "          documentation, if provided along with the Derivative Works; or,",
                "          within a display generated by the Derivative Works, if and");
        RequestFactory.appendLines(this, "          wherever such third-party notices normally appear. The contents", sb33,
                "          of the NOTICE file are for informational purposes only and",
                "          do not modify the License. You may add Your own attribution");
        RequestFactory.appendLines(this, "          notices within Derivative Works that You distribute, alongside", sb33,
                "          or as an addendum to the NOTICE text from the Work, provided",
                "          that such additional attribution notices cannot be construed");
        option33.label = RequestFactory.formatSingle(this, "          as modifying the License.", sb33, sb33);
        option33.count = Gravity.START;

        Option option34 = RequestFactory.addAndCreateNext(licenseItems, option33);
        StringBuilder sb34 = new StringBuilder();
        RequestFactory.appendLines(this, "      You may add Your own copyright statement to Your modifications and", sb34,
                "      may provide additional or different license terms and conditions",
                "      for use, reproduction, or distribution of Your modifications, or");
        sb34.append(appendLine("      for any such Derivative Works as a whole, provided Your use,")
                + appendLine("      reproduction, and distribution of the Work otherwise complies with")
                + appendLine("      the conditions stated in this License.")
        );
        option34.label = new String(sb34);
        option34.count = Gravity.START;

        Option option35 = RequestFactory.addAndCreateNext(licenseItems, option34);
        StringBuilder sb35 = RequestFactory.newBuilderOf("   5. Submission of Contributions.");
        option35.label = new String(sb35);
        option35.count = Gravity.START;
        option35.selected = true;

        Option option36 = RequestFactory.addAndCreateNext(licenseItems, option35);
        StringBuilder sb36 = new StringBuilder();
        RequestFactory.appendLines(this, "      Unless You explicitly state otherwise,", sb36,
                "      any Contribution intentionally submitted for inclusion in the Work",
                "      by You to the Licensor shall be under the terms and conditions of");
        RequestFactory.appendLines(this, "      this License, without any additional terms or conditions.", sb36,
                "      Notwithstanding the above, nothing herein shall supersede or modify",
                "      the terms of any separate license agreement you may have executed");
        option36.label = RequestFactory.formatSingle(this, "      with Licensor regarding such Contributions.", sb36, sb36);
        option36.count = Gravity.START;

        Option option37 = RequestFactory.addAndCreateNext(licenseItems, option36);
        StringBuilder sb37 = RequestFactory.newBuilderOf("   6. Trademarks.");
        option37.label = new String(sb37);
        option37.count = Gravity.START;
        option37.selected = true;

        Option option38 = RequestFactory.addAndCreateNext(licenseItems, option37);
        StringBuilder sb38 = new StringBuilder();
        // The body for section 6 follows the same appendLines-then-formatSingle pattern as the
        // other sections.
        RequestFactory.appendLines(this, "This License does not grant permission to use the trade", sb38,
                "      names, trademarks, service marks, or product names of the Licensor,",
                "      except as required for reasonable and customary use in describing the");
        option38.label = RequestFactory.formatSingle(this, "      origin of the Work and reproducing the content of the NOTICE file.", sb38, sb38);
        option38.count = Gravity.START;

        Option option39 = RequestFactory.addAndCreateNext(licenseItems, option38);
        StringBuilder sb39 = RequestFactory.newBuilderOf("   7. Disclaimer of Warranty.");
        option39.label = new String(sb39);
        option39.count = Gravity.START;
        option39.selected = true;

        Option option40 = RequestFactory.addAndCreateNext(licenseItems, option39);
        StringBuilder sb40 = new StringBuilder();
        RequestFactory.appendLines(this, "      Unless required by applicable law or", sb40,
                "      agreed to in writing, Licensor provides the Work (and each",
                "      Contributor provides its Contributions) on an \"AS IS\" BASIS,");
        RequestFactory.appendLines(this, "      WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or", sb40,
                "      implied, including, without limitation, any warranties or conditions",
                "      of TITLE, NON-INFRINGEMENT, MERCHANTABILITY, or FITNESS FOR A");
        sb40.append(appendLine("      PARTICULAR PURPOSE. You are solely responsible for determining the")
                + appendLine("      appropriateness of using or redistributing the Work and assume any")
                + appendLine("      risks associated with Your exercise of permissions under this License.")
        );
        option40.label = new String(sb40);
        option40.count = Gravity.START;

        Option option41 = RequestFactory.addAndCreateNext(licenseItems, option40);
        StringBuilder sb41 = RequestFactory.newBuilderOf("   8. Limitation of Liability.");
        option41.label = new String(sb41);
        option41.count = Gravity.START;
        option41.selected = true;

        Option option42 = RequestFactory.addAndCreateNext(licenseItems, option41);
        StringBuilder sb42 = new StringBuilder();
        RequestFactory.appendLines(this, "      In no event and under no legal theory,", sb42,
                "      whether in tort (including negligence), contract, or otherwise,",
                "      unless required by applicable law (such as deliberate and grossly");
        RequestFactory.appendLines(this, "      negligent acts) or agreed to in writing, shall any Contributor be", sb42,
                "      liable to You for damages, including any direct, indirect, special,",
                "      incidental, or consequential damages of any character arising as a");
        RequestFactory.appendLines(this, "      result of this License or out of the use or inability to use the", sb42,
                "      Work (including but not limited to damages for loss of goodwill,",
                "      work stoppage, computer failure or malfunction, or any and all");
        // formatPair can also finish a paragraph: the two final lines follow the three appendLines
        // calls on sb42.
        option42.label = RequestFactory.formatPair(this, "      other commercial damages or losses), even if such Contributor", sb42,
                "      has been advised of the possibility of such damages.", sb42);
        option42.count = Gravity.START;

        Option option43 = RequestFactory.addAndCreateNext(licenseItems, option42);
        StringBuilder sb43 = RequestFactory.newBuilderOf("   9. Accepting Warranty or Additional Liability.");
        option43.label = new String(sb43);
        option43.count = Gravity.START;
        option43.selected = true;

        Option option44 = RequestFactory.addAndCreateNext(licenseItems, option43);
        StringBuilder sb44 = new StringBuilder();
        RequestFactory.appendLines(this, "      While redistributing", sb44,
                "      the Work or Derivative Works thereof, You may choose to offer,",
                "      and charge a fee for, acceptance of support, warranty, indemnity,");
        RequestFactory.appendLines(this, "      or other liability obligations and/or rights consistent with this", sb44,
                "      License. However, in accepting such obligations, You may act only",
                "      on Your own behalf and on Your sole responsibility, not on behalf");
        RequestFactory.appendLines(this, "      of any other Contributor, and only if You agree to indemnify,", sb44,
                "      defend, and hold each Contributor harmless for any liability",
                "      incurred by, or claims asserted against, such Contributor by reason");
        option44.label = RequestFactory.formatSingle(this, "      of your accepting any such warranty or additional liability.", sb44, sb44);
        option44.count = Gravity.START;

        Option option45 = RequestFactory.addAndCreateNext(licenseItems, option44);
        StringBuilder sb45 = new StringBuilder();
        // Closes the section list. Like the section titles it is aligned to START, but it does not
        // set selected.
        option45.label = RequestFactory.formatSingle(this, "   END OF TERMS AND CONDITIONS", sb45, sb45);
        option45.count = Gravity.START;

        Option option46 = RequestFactory.addAndCreateNext(licenseItems, option45);
        StringBuilder sb46 = new StringBuilder();
        // Starts a separate block of notices with its own heading row.
        option46.label = RequestFactory.formatSingle(this, "Cryptore", sb46, sb46);
        option46.count = Gravity.START;
        option46.selected = true;

        Option option47 = RequestFactory.addAndCreateNext(licenseItems, option46);
        StringBuilder sb47 = new StringBuilder();
        option47.label = RequestFactory.formatSingle(this, "MIT License", sb47, sb47);
        option47.count = Gravity.START;

        Option option48 = RequestFactory.addAndCreateNext(licenseItems, option47);
        StringBuilder sb48 = new StringBuilder();
        option48.label = RequestFactory.formatSingle(this, "Copyright (c) 2017 SampleDev", sb48, sb48);
        option48.count = Gravity.START;

        Option option49 = RequestFactory.addAndCreateNext(licenseItems, option48);
        StringBuilder sb49 = new StringBuilder();
        RequestFactory.appendLines(this, "Permission is hereby granted, free of charge, to any person obtaining a copy of this software and", sb49,
                "associated documentation files (the \"Software\"), to deal in the Software without restriction,",
                "including without limitation the rights to use, copy, modify, merge, publish, distribute, sublicense,");
        // The last two lines of the permission paragraph go through formatPair on sb49, after the
        // three lines given to appendLines.
        option49.label = RequestFactory.formatPair(this, "and/or sell copies of the Software, and to permit persons to whom the Software is furnished to do so,", sb49,
                "subject to the following conditions:", sb49);
        option49.count = Gravity.START;

        Option option50 = RequestFactory.addAndCreateNext(licenseItems, option49);
        StringBuilder sb50 = new StringBuilder();
        option50.label = RequestFactory.formatSingle(this, "The above copyright notice and this permission notice shall be included in all copies or substantial portions of the Software.", sb50, sb50);
        option50.count = Gravity.START;

        Option option51 = RequestFactory.addAndCreateNext(licenseItems, option50);
        StringBuilder sb51 = new StringBuilder();
        RequestFactory.appendLines(this, "THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR IMPLIED,", sb51,
                "INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE",
                "AND NONINFRINGEMENT. IN NO EVENT SHALL THE AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM,");
        option51.label = RequestFactory.formatPair(this, "DAMAGES OR OTHER LIABILITY, WHETHER IN AN ACTION OF CONTRACT, TORT OR OTHERWISE, ARISING FROM,", sb51,
                "OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE.", sb51);
        option51.count = Gravity.START;
        // option51 is the final row. It is added to the list with a direct add instead of being
        // passed to addAndCreateNext like the rows before it.
        licenseItems.add(option51);

        // If the list is null or empty, this throws IOException. onCreateView turns that into the
        // error dialog and a back-stack pop.
        if (licenseItems == null || licenseItems.size() == 0) {
            throw new IOException("ライセンステキストがありません");
        }

        // version_contents is the ConstraintLayout that each generated row is added to as a direct
        // child.
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.version_contents);

        // 各項目を直前のビューの下に縦に並べる
        int topId = licenseTitle.getId();
        // Each row is constrained under the one before it. Row 1 goes under licenseTitle, row 2
        // under row 1's generated id, and so on. With 51 items this makes one vertical column of
        // 51 text views under the title.
        for (Option i : licenseItems) {
            // Inflated with a null parent, so the layout's own root parameters are dropped. The
            // ConstraintLayout parameters set below take their place.
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.license_text, null);
            textView.setText(i.label);
            // Gravity sets how the text is aligned inside the TextView: START or CENTER, taken
            // from the Option.
            textView.setGravity(i.count);

            // Only rows with selected set become accessibility headings; every other row is
            // announced as plain text.
            if(i.selected) {
                ViewCompat.setAccessibilityHeading(textView, true);
            }

            // Width is MATCH_PARENT so that CENTER gravity can center text across the full row.
            // Height wraps so multi-line paragraphs take as much space as they need.
            ConstraintLayout.LayoutParams layoutParams =
                    new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT);

            // Uses the id of the previous view. Without this constraint, every row would stack at
            // the top of the layout on top of the others.
            layoutParams.topToBottom = topId;
            // 0 is ConstraintLayout's parent id, so the left and right edges are pinned to the
            // container's sides.
            layoutParams.leftToLeft = 0;
            layoutParams.rightToRight = 0;

            textView.setLayoutParams(layoutParams);
            // Each row needs its own unique id because the next row refers to it through
            // topToBottom; duplicate or missing ids would break the chain.
            int viewId = View.generateViewId();
            textView.setId(viewId);
            // Added in list order. Each row's constraint refers to the view added just before it.
            constraintLayout.addView(textView);
            // Moves the anchor forward so the next row sits under this one.
            topId = viewId;
        }

    }

    /**
     * Text helper used by the direct-builder rows. It passes the text and a newline string to
     * concatWithNewline and returns a String copy of the builder that comes back.
     */
    public final String appendLine(String str) {
        // The separator given is "\n", and the result is copied with new String so the caller gets
        // a plain String rather than the builder itself.
        StringBuilder sb = RequestFactory.concatWithNewline(str, "\n");
        return new String(sb);
    }
    

}
