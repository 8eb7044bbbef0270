/*
 * Shows a sectioned list of dialing country codes to pick from. The list is first filled from the
 * copy cached in PublicConfig. When the network is up, it is then refreshed from NATION_RETRIEVE,
 * and the cache and list are replaced only if the reply text differs from the cached text. Callers
 * open it through start, with or without a request code.
 */
package com.norvilia.loveyou.module.login;

import android.content.Intent;
import android.os.Bundle;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.PublicConfig;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.module.login.country.CountryCodeAdapter;
import com.norvilia.loveyou.ui.listview.PinnedSectionListView;
import com.norvilia.loveyou.utils.NetworkUtils;
import com.norvilia.loveyou.utils.EmptyLayoutUtil;

import org.json.JSONObject;

public class CountryCodeActivity extends BaseBarActivity {

    private PinnedSectionListView countryList;
    private CountryCodeAdapter adapter;

    private String nationCode;

    /**
     * A requestCode of 0 starts the screen plainly, so no result comes back; any other value
     * starts it for a result, as with 115 from the verify-code screens.
     */
    public static void start(BaseActivity activity, int requestCode){
        activity.setCountryPickReset(true);
        if(requestCode != 0){
            activity.startActivityForResult(new Intent(activity,CountryCodeActivity.class),requestCode);
        }else{
            activity.startActivity(new Intent(activity,CountryCodeActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);

        onFlagChanged(true);
        setViewsVisible(new Integer[]{R.id.action_close});
        setActionTitle("选择国家或区号");

        countryList = findView(android.R.id.list);
        // Loading is deferred by 500 ms, after the list and adapter below have been set up.
        countryList.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNationList();
            }
        },500);

        countryList.setShadowVisible(false);
        // status_layout shows only while the adapter is empty, so the loading and error states
        // below appear only when the cached list had no entries.
        countryList.setEmptyView(findViewById(R.id.status_layout));

        adapter = new CountryCodeAdapter(this);
        countryList.setAdapter(adapter);
        countryList.setFastScrollEnabled(true);
    }




    /**
     * 加载国家代码列表
     */
    public void loadNationList(){
        nationCode = PublicConfig.getCountryCode();
        adapter.setCountries(ResponseParser.parseCountryCodes(nationCode,this));
        if(NetworkUtils.isNetworkAvailable(this)){

            EmptyLayoutUtil.showLoading(countryList.getEmptyView());
            HTTP_REQUEST.NATION_RETRIEVE.execute(new Params(), new EmptyResponseCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onSuccessData(JSONObject data) {
                    // An identical reply leaves the cache and list untouched and skips a second
                    // parse.
                    if(data.toString().equals(PublicConfig.getCountryCode())){
                        return;
                    }
                    PublicConfig.setCountryCode(data.toString());
                    nationCode = PublicConfig.getCountryCode();
                    adapter.setCountries(ResponseParser.parseCountryCodes(nationCode,CountryCodeActivity.this));
                }
            });
        }else{
            // Without network only the cached list is offered, and the error text shows if that
            // list is empty.
            EmptyLayoutUtil.showEmpty(countryList.getEmptyView());
            EmptyLayoutUtil.setEmptyText(countryList.getEmptyView(),getString(R.string.request_net_error));
        }
    }
}
