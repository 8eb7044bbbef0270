/*
 * Supplies a house template, taken at random from the cached server list or, when that list is
 * empty or unparseable, a fixed default. Each pick first starts a refresh of the cache from the
 * server. The pick then reads whatever the store holds when that refresh call returns.
 */
package com.norvilia.loveyou.module.template;

import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.app.config.HouseTemplateStore;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.WMHouseTemplate;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class HouseTemplateProvider {

    public static WMHouseTemplate pickRandomTemplate(){
        refreshTemplates();
        WMHouseTemplate template;
        List<WMHouseTemplate> templates = ResponseParser.parseHouseTemplates(HouseTemplateStore.getInstance(LoveApplication.getInstance()).getTemplates());
        if(templates != null && templates.size() > 0){
            // nextInt(size) gives an index from 0 to size - 1, so with three cached templates each
            // of 0, 1 and 2 can come out.
            Random random = new Random();
            template = templates.get(random.nextInt(templates.size()));
        }else {
            template = new WMHouseTemplate();
            template.houseTemplatePhoto = "http://templates.example/release.go.4be8c7c3dba74137ba18585a5300a897";
            template.houseTemplatePhotoAddr = "http://templates.example/release.go.4be8c7c3dba74137ba18585a5300a897";
            template.houseTemplateName = "清新";
            template.houseTemplateId = "13";
        }
        return template;
    }

    public static void refreshTemplates(){
        HTTP_REQUEST.HOUSE_TEMPLATE_RETRIEVE.execute(new Params(), new EmptyResponseCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onSuccessData(JSONObject json) {
                // The cache is rewritten only when the response differs from it and parses into a
                // non-empty list, so an empty or unparseable reply never replaces a good cached
                // one.
                if(!json.toString().equals(HouseTemplateStore.getInstance(LoveApplication.getInstance()).getTemplates())) {
                    List<WMHouseTemplate> templates = ResponseParser.parseHouseTemplates(json.toString());
                    if (templates != null && templates.size() > 0) {
                        HouseTemplateStore.getInstance(LoveApplication.getInstance()).setTemplates(json.toString());
                    }
                }
            }
        });
    }
}
