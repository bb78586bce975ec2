/*
 * Inserts ad HTML snippets into a page string using rules stored in the "MyPrefsFile" shared
 * preferences, and checks whether an app package is installed. insertAds picks one random snippet
 * per configured slot, splits the page with a stored regex, and hands each snippet's position to
 * calcInsert. calcInsert prepends or appends the snippet to one of the split parts, and the parts
 * are then joined again. Snippets tied to a package name are checked with isPackageExisted, and
 * only the first one that matches is used.
 */
package com.melronex.yeuhoabinh2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.yeuhoabinh.boinotruoitonghop.R;

import java.util.List;
import java.util.Random;

public class BaseConfig {
    private static final String TAG = "BaseConfig";
    public static final String SEND_MESSAGE = "publisher.example";
    public static final String URL_HOME_HEAD = "file:///android_asset/index_head.jsp";
    public static final String URL_HOME_END = "file:///android_asset/index_end.jsp";

    public String insertAds(String input, Context context) {
        String adregex_mol_ads_content_length_str_key = "mol-ads-content-length";
        String adregex_mol_ads_content_key = "mol-ads-content";
        String adregex_mol_ads_regex_key = "mol-ads-regex";

        // When the enable_ad resource is false the page is returned untouched, before any
        // preferences are read.
        if (!context.getResources().getBoolean(
                com.yeuhoabinh.boinotruoitonghop.R.bool.enable_ad)) {
            return input;
        }

        SharedPreferences pref = context.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        String output = input;

        int adregex_mol_ads_content_length = pref.getInt(
                adregex_mol_ads_content_length_str_key, -1);
        // A missing or non-positive slot count means no ad rules are stored, so nothing is
        // inserted.
        if (adregex_mol_ads_content_length <= 0)
            return output;

        String splitSep = pref.getString(adregex_mol_ads_regex_key, "");
        Log.d(TAG, "adRegex = " + splitSep);

        // Slot i gets one random entry from the stored array "mol-ads-content" + i, or an empty
        // string when that array is empty, so b holds exactly one snippet per slot.
        String b[] = new String[adregex_mol_ads_content_length];

        for (int i = 0; i < adregex_mol_ads_content_length; i++) {
            String[] tmp = Utils.loadArray(adregex_mol_ads_content_key + i,
                    context);
            int l = tmp.length;
            if (l > 0)
                b[i] = tmp[new Random().nextInt(l)];
            else
                b[i] = "";
        }

        // With an empty regex the chosen snippets are not used and output stays equal to the
        // input.
        if (splitSep.length() > 0) {
            String[] as = input.split(splitSep);
            Log.d(TAG, "as size= " + as.length);

            boolean addCount = true;
            for (int i = 0; i < adregex_mol_ads_content_length; i++) {
                String a = b[i];
                Log.d(TAG, "b = " + a);
                // A snippet has the form "position#html" or "package#position#html"; one without
                // '#' is skipped, and a first field that fits neither pattern is ignored.
                if (a.contains("#")) {
                    String p[] = a.split("#", 2);
                    if (p[0].equals("head") | p[0].equals("end")
                            | p[0].equals("center") | (p[0].matches("\\d")) | p[0].contains("length")) {
                        as = calcInsert(as, p[0], p[1]);

                    } else if (p[0]
                            .matches("^([A-Za-z]{1}[A-Za-z\\d_]*\\.)*[A-Za-z][A-Za-z\\d_]*$")) {
                        Log.d(TAG, "#ad with packet: " + p[0]);
                        // Because '|' and '&' do not short-circuit, the installed-app scan runs
                        // for each package-bound snippet, even for all.all.all and even after one
                        // has been used; addCount lets only the first match be inserted.
                        if ((isPackageExisted(p[0],
                                context) | p[0].equals("all.all.all"))
                                & addCount) {
                            addCount = false;
                            // The rest of the snippet is split again into position and html, so
                            // "com.example.app#head#<div>x</div>" prepends the div to the first
                            // part.
                            p = p[1].split("#", 2);
                            as = calcInsert(as, p[0], p[1]);
                        }
                    }
                }
            }
            // Parts are joined with no separator, so the text the regex matched is not put back.
            output = "";
            for (String s : as) {
                output = output.concat(s);
            }
            Log.d(TAG, "a = " + output);

        }
        return output;

    }

    /**
     * Returns true when the package name of any application in the list returned for flags 0
     * equals targetPackage exactly.
     */
    public boolean isPackageExisted(String targetPackage, Context context) {
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    /**
     * Has an empty body here; every Config loader calls it first with the file name.
     */
    protected void logFirebase(Context context, String fileName) {
    }

    // Inserts value into the part chosen by keyPos: head, end, center, a single digit index,
    // or an expression over "length" such as "length/2".
    private String[] calcInsert(String[] input, String keyPos, String value) {
        // "head" prepends to the first part and "end" appends to the last one.
        if (keyPos.equals("head")) {
            input[0] = value + input[0];
        } else if (keyPos.equals("end")) {
            input[input.length - 1] = input[input.length - 1] + value;
        } else if (keyPos.equals("center")) {
            // Integer division picks the middle part: with 5 parts the snippet goes before part 2,
            // and with 4 parts also before part 2.
            input[input.length / 2] = value + input[input.length / 2];
        } else if ((keyPos.matches("\\d"))) {
            int kp = Integer.parseInt(keyPos);
            if (kp >= input.length) {
                input[input.length - 1] = input[input.length - 1] + value;
            } else {
                input[kp] = value + input[kp];
            }
        } else if (keyPos.contains("length")) {
            // Example with 7 parts: "length/2" becomes "7/2", ks is ["", "/"] and ns is ["7",
            // "2"], so agregate is 7 / 2 = 3 and the snippet goes before part 3.
            String keyPos2 = keyPos.replace("length", String.valueOf(input.length));
            String[] ks = keyPos2.split("[0-9]+");
            // The class [+-/] is a range from '+' to '/' that also holds ',' and '.'; ks and ns
            // line up from index 1, and operators are applied left to right without precedence, so
            // "length-1/2" with 7 parts gives (7-1)/2 = 3.
            String[] ns = keyPos2.split("[+-/]");
            int agregate = Integer.parseInt(ns[0]);
            for (int j = 1; j < ns.length; j++) {
                switch (ks[j]) {
                    case "+":
                        agregate += Integer.parseInt(ns[j]);
                        break;
                    case "-":
                        agregate -= Integer.parseInt(ns[j]);
                        break;
                    case "/":
                        agregate /= Integer.parseInt(ns[j]);
                        break;
                }
            }

            Log.d(TAG, "agregate = " + agregate);
            // A result at or beyond the part count appends to the last part.
            if (agregate >= input.length) {
                input[input.length - 1] = input[input.length - 1] + value;
            } else {
                input[agregate] = value + input[agregate];
            }
        }

        return input;
    }
}
