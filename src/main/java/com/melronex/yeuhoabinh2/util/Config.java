/*
 * Builds the app's HTML pages from gzip-compressed or plain asset files. Each loader reads a body,
 * applies placeholder substitutions from a map, and runs the result through insertAds. Full pages
 * are then placed into the "###" slot of a result.html template, optionally taken from a
 * subfolder. loadDataFromUrl reads two names and a mode from a query URL, computes a two-digit
 * score with calLove, and builds a header before loading the matching gzip file through
 * loadFullHtml. ReadFromfileGzip does the decompression for every gzip branch.
 */
package com.melronex.yeuhoabinh2.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.yeuhoabinh.boinotruoitonghop.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class Config extends BaseConfig {
    private static final String TAG = "BaseConfig";
    /**
     * The index t set in loadDataFromUrl picks the heading text and also feeds calLove, so the
     * same names get a different score in each mode.
     */
    private final String[] loveTexts = {"Duyên phận", "Tâm đầu ý hợp", "Tương lai"};

    public String loadDataFromUrl(String url, Context context){
        if (url == null) return "";
        Uri uri = Uri.parse(url);
        String kieubo = uri.getQueryParameter("kieuboi");
        // '+' in the names is turned into spaces; kieuboi "yeu" selects index 1, "nang" index 2,
        // and any other value index 0.
        String nam = uri.getQueryParameter("nam").replace("+", " ");
        String nu = uri.getQueryParameter("nu").replace("+", " ");
        int t = 0;
        if (kieubo.equals("yeu")) t = 1;
        else if ((kieubo.equals("nang"))) t = 2;
        String loveResult = calLove(nam, nu, t);
        // The score is part of the asset name, so kieuboi yeu with score 56 reads the gzip file
        // mol/molyeu56.
        String fileNameLove = "mol/mol" + kieubo + loveResult;
        HashMap<String, String> hashMap = new HashMap<>();
        // Names are HTML-escaped before going into the heading; the #head and #end keys are added
        // to the front and end of the body rather than replaced inside it.
        hashMap.put("#head", "<h2>Kết quả:</h2><h2>Nam: " + TextUtils.htmlEncode(nam) + " - Nữ: " + TextUtils.htmlEncode(nu) + "</h2> <break /><h2>" + loveTexts[t] + "</h2>" + "<br /><font size=\"5\" color=\"red\"><b>" + loveResult +
                "%</b></font>" + "<br /><br />");
        hashMap.put("#end", "<br />");
        // bd is null here, so the body is always read from the file, and mua is null, so
        // result.html comes from the asset root.
        return loadFullHtml(context, fileNameLove, true, hashMap, null, null);
    }

    public String loadFullHtmlXemTuoiSinhConHopBoMe(Context context, String fileName, boolean gzip, HashMap<String, String> hashMap, String bd,
                                                    String mua, String md) {

        logFirebase(context, fileName);

        // A supplied non-empty bd is used as is and no file is read.
        if (bd == null || bd.length() == 0) {
            Log.d(TAG, "filenames = " + fileName);
            if (gzip) {
                bd = ReadFromfileGzip(fileName, context);
            } else {
                bd = new Utils().ReadFromfile(fileName, context);
            }
            Log.d(TAG, "body = " + bd);
            Log.d(TAG, "body length: " + bd.length());
        }

        // With mua set the template is read from mua/result.html, otherwise from result.html at
        // the asset root.
        String c = "";
        if (mua != null && !mua.isEmpty()) {
            c = mua + "/";
        }

        // Keeps the text from 10 characters after the start of the <md> tag up to the start of
        // </md>; 10 is the full opening tag length when md has eight characters.
        String test = bd.substring(bd.indexOf("<" + md + ">") + 10, bd.indexOf("</" + md + ">"));
        String rs = new Utils().ReadFromfile(c + "result.html", context);
        Log.d(TAG, "result = " + rs);
        // Entries are applied in HashMap order; #head and #end wrap the text, and every other key
        // is a literal replacement.
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            if (entry.getKey().equals("#head")) {
                test = entry.getValue() + test;
            } else if (entry.getKey().equals("#end")) {
                test = test + entry.getValue();
            } else {
                test = test.replace(entry.getKey(), entry.getValue());
            }
        }
        // An extracted section that is only whitespace is replaced by the page_not_found string
        // and gets no ads.
        String bd_tmp = test.trim().length() == 0 ? context.getString(R.string.page_not_found) : insertAds(test, context);
        // The processed body fills every "###" in the template.
        String content = rs.replace("###", bd_tmp);
        Log.d(TAG, "rs.length() = " + content.length());
        return content;
    }

    // Concatenates the character codes, then repeatedly sums neighbouring digits until two digits remain.
    private String calLove(String nam, String nu, int t) {
        // All whitespace is removed and the text lower-cased first, so spacing and case in the
        // names do not change the score.
        String yeuStr = "Nam" + nam + loveTexts[t] + "Nữ" + nu;
        yeuStr = yeuStr.replaceAll("\\s+", "").toLowerCase();
        if (yeuStr.length() > 0) {
            String memYeu = "";
            // Each char code is appended in decimal, so "ab" gives "9798"; each pass sums adjacent
            // digits and subtracts 9 from sums of 10 or more, giving 9798, then 778, then 56, and
            // each pass is one digit shorter.
            for (int i = 0; i < yeuStr.length(); i++) memYeu += (int) yeuStr.charAt(i);
            while (memYeu.length() > 2) {
                int sum;
                String newMemYeu = "";
                for (int i = 0; i < memYeu.length() - 1; i++) {
                    sum = Integer.parseInt(String.valueOf(memYeu.charAt(i))) + Integer.parseInt(String
                            .valueOf(memYeu.charAt(i + 1)));
                    if (sum >= 10) sum = sum - 9;
                    newMemYeu = newMemYeu + String.valueOf(sum);
                }
                memYeu = newMemYeu;

            }
            return memYeu;
        }

        return "0";

    }


    public String loadFullHtml(Context context, String fileName, boolean gzip, HashMap<String, String> hashMap, String bd,
                               String mua) {

        logFirebase(context, fileName);

        if (bd == null || bd.length() == 0) {
            Log.d(TAG, "filenames = " + fileName);
            if (gzip) {
                bd = ReadFromfileGzip(fileName, context);
            } else {
                bd = new Utils().ReadFromfile(fileName, context);
            }
            Log.d(TAG, "body = " + bd);
            Log.d(TAG, "body length: " + bd.length());
        }

        String c = "";
        if (mua != null && !mua.isEmpty()) {
            c = mua + "/";
        }

        String rs = new Utils().ReadFromfile(c + "result.html", context);
        Log.d(TAG, "result = " + rs);
        String bd_tmp;
        // The blank check runs on the raw body before substitutions, so a blank file shows
        // page_not_found even when #head text is supplied.
        if (bd.trim().length() == 0) {
            bd_tmp = context.getString(R.string.page_not_found);
        } else {
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                if (entry.getKey().equals("#head")) {
                    bd = entry.getValue() + bd;
                } else if (entry.getKey().equals("#end")) {
                    bd = bd + entry.getValue();
                } else {
                    bd = bd.replace(entry.getKey(), entry.getValue());
                }
            }
            bd_tmp = insertAds(bd, context);
        }
        // The processed body fills every "###" in the template.
        String content = rs.replace("###", bd_tmp);
        Log.d(TAG, "rs.length() = " + content.length());
        return content;
    }

    /**
     * Returns the processed body without the result.html template; here the blank check runs after
     * substitutions, so #head or #end text alone keeps the page.
     */
    public String loadBodyHtml(Context context, String fileName, boolean gzip, HashMap<String, String> hashMap,
                               String bd) {
        logFirebase(context, fileName);
        if (bd == null || bd.length() == 0) {
            Log.d(TAG, "filenames = " + fileName);
            if (gzip) {
                bd = ReadFromfileGzip(fileName, context);
            } else {
                bd = new Utils().ReadFromfile(fileName, context);
            }
            Log.d(TAG, "body = " + bd);
            Log.d(TAG, "body length: " + bd.length());
        }
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            if (entry.getKey().equals("#head")) {
                bd = entry.getValue() + bd;
            } else if (entry.getKey().equals("#end")) {
                bd = bd + entry.getValue();
            } else {
                bd = bd.replace(entry.getKey(), entry.getValue());
            }
        }
        String test;
        if (bd.trim().length() == 0) {
            test = context.getString(R.string.page_not_found);
        } else {
            test = insertAds(bd, context);
        }
        Log.d(TAG, "bd= " + test);
        return test;
    }

    /**
     * With gzip true, builds three image-and-text blocks from the first three chudao names, each
     * reading the gzip file tab3/mol/mol_<name> and showing tab3/images/<name>.jpg, followed by a
     * reload link. chudao must then hold at least three entries. With gzip false it reads fileName
     * as plain text and chudao is not used.
     */
    public String loadBodyHtml(Context context, String fileName, boolean gzip, String[] chudao) {
        logFirebase(context, fileName);
        String test;
        if (gzip) {
            String dum0 = "", dum1 = "", dum2 = "";
            String fileC = "tab3/mol/mol_";
            String dum = "<center><div><img src=\"file:///android_asset/tab3/images/#1.jpg\"><br/>#2<br/></div>" +
                    "</center>";
            dum0 = dum.replace("#1", chudao[0]);
            dum0 = dum0.replace("#2", ReadFromfileGzip(fileC + chudao[0], context));
            dum1 = dum.replace("#1", chudao[1]);
            dum1 = dum1.replace("#2", ReadFromfileGzip(fileC + chudao[1], context));
            dum2 = dum.replace("#1", chudao[2]);
            dum2 = dum2.replace("#2", ReadFromfileGzip(fileC + chudao[2], context));
            test = (dum0 + dum1 + dum2 +
                    "                    <a onclick=\"reload();\" class=\"link_block_lag\">" +
                    "XEM TIẾP CHO NGƯỜI KHÁC</a>\n");

        } else {
            test = new Utils().ReadFromfile(fileName, context);
        }
        System.out.println("body = " + test);
        // Relative image paths in the body are rewritten to point into the tab3/images asset
        // folder.
        test = test.replace("<img src=\"images/", "<img src=\"file:///android_asset/tab3/images/");
        test = test.trim().length() == 0 ? context.getString(R.string.page_not_found) : insertAds(test, context);

        return test;
    }

    /**
     * Lines are joined with l, an empty string, so line breaks are dropped. An IOException, such
     * as a missing asset, ends reading and returns whatever was gathered, possibly an empty
     * string.
     */
    public String ReadFromfileGzip(String fileName, Context context) {
        String a = "";
        String l = "";


        BufferedReader r = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            GZIPInputStream zis = new GZIPInputStream(is);
            r = new BufferedReader(new InputStreamReader(zis, "utf8"));
            String sLine;
            while ((sLine = r.readLine()) != null) {
                a += sLine + l;
            }

        } catch (IOException e) {
        } finally {
            // Closing the reader also closes the gzip and asset streams wrapped inside it.
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                }
            }
        }
        return a;
    }

    /**
     * Maps a day and month to a season name, and returns null when nothing matches, for example a
     * month outside 1 to 12. In July, days up to 6 are xuan and later days ha.
     */
    public String getMua(int day, int month) {
        // Conditions are tried in order and the first match wins, so day 10 of month 4 gives xuan
        // and day 3 of month 4 gives dong.
        return (day >= 5 && month == 4) || month == 5 || month == 6 || (day <= 6 && month == 7) ? "xuan"
                : (day >= 7 && month == 7) || month == 8 || month == 9 || (day <= 7 && month == 10) ? "ha"
                : (day <= 5 && month == 1) || (day >= 8 && month == 10) || month == 11 || month == 12 ? "thu"
                : (day <= 4 && month == 4) || (day >= 6 && month == 1) || month == 2 || month == 3 ? "dong"
                : null;
    }
}
