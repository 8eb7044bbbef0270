/*
 * Defines the fixed list of picture templates and maps an image name back to the title string of
 * its template.
 */
package com.norvilia.loveyou.module.im.util;

import android.support.annotation.StringRes;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;

import java.io.Serializable;

public class PiTuTemplate {


    /**
     * Image names are derived from one prefix: "bg_template_city" gives thumb
     * "bg_template_city_small", left "bg_template_city_left" and right "bg_template_city_right".
     * The no-argument constructor leaves the names null and the title zero.
     */
    public static class Template implements Serializable {
        public String thumb;
        public String left;
        public String right;
        @StringRes
        public int title;
        public boolean bTemplate = false;

        public Template(String prefix, boolean bTemplate, @StringRes int title) {
            this.thumb = prefix + "_small";
            this.left = prefix + "_left";
            this.right = prefix + "_right";
            this.title = title;
            this.bTemplate = bTemplate;
        }

        public Template() {
        }
    }

    /**
     * The first entry is the only one with bTemplate false; array order is also the order in which
     * resolveTitle checks the entries.
     */
    public static Template[] templates = new Template[]{
            new Template("bg_no_template",false,R.string.no_template),
            new Template("bg_template_city",true,R.string.template_city),
            new Template("bg_template_dusk",true,R.string.template_dusk),
            new Template("bg_template_food",true,R.string.template_food),
            new Template("bg_template_hands",true,R.string.template_hands),
            new Template("bg_template_kiss",true,R.string.template_kiss),
            new Template("bg_template_table",true,R.string.template_table)
    };

    /**
     * The first template whose thumb, left or right name is a prefix of the given name wins.
     */
    public static String resolveTitle(String thumb){
        for(Template template : templates){
            // Matches when the given name starts with a template's thumb, left or right name, so a half image such as
            // bg_template_city_left resolves to its template; unknown names are returned unchanged.
            if(thumb.startsWith(template.thumb) || thumb.startsWith(template.left) || thumb.startsWith(template.right)){
                return AppResources.getString(template.title);
            }
        }
        return thumb;
    }

}
