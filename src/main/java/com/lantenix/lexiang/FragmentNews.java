/*
 * Builds a news screen of tabbed pages. A fixed "推荐" page comes first, then one FragmentNewsPage
 * for each tag name returned by the server, and each page gets its tag in a "tag" argument.
 * onCreateView resets the tag and page lists, checks the user's mtype and calls loadTabs. The
 * request callback appends to those lists, then signals handler, which binds the pager and tab
 * strip on the UI thread.
 */
package com.lantenix.lexiang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.adapter.MyPagerAdapter;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.ui.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNews extends Fragment {

    /**
     * Inflated on the first onCreateView only and returned again on later calls.
     */
    private View rootView;
    private Context context;
    private String userId = "";
    private String secureCode = "";

    private Boolean loaded = false;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private MyPagerAdapter pagerAdapter;
    /**
     * pages and tagNames are parallel: entry i of tagNames titles entry i of pages, and both are
     * appended together.
     */
    private List<Fragment> pages;

    private List<String> tagNames;

    /**
     * The adapter is built once per view creation. Later messages reuse it, with tagNames and pages
     * already grown in place. The offscreen limit keeps two pages on each side alive.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.d("Message", msg.toString());
            // The reply can arrive after the fragment is detached. getActivity() is then null, and
            // no fragment manager is available for the adapter.
            if (getActivity() == null) {
                return;
            }
            int what = msg.what;
            if (pagerAdapter == null) {
                pagerAdapter = new MyPagerAdapter(getActivity()
                        .getSupportFragmentManager(), tagNames, pages);
            }
            // The pager gets its adapter before the tab strip is attached, so the strip can read
            // the tabs from it.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(2);
            tabStrip.setViewPager(viewPager);
        }

        ;
    };

    /**
     * Tabs are appended only for code 0 with a non-empty "items" array. Any other reply leaves
     * only "推荐", which the pager still shows.
     */
    private void loadTabs(final View v) {
        tabStrip = (PagerSlidingTabStrip) v
                .findViewById(R.id.newstab);
        viewPager = (ViewPager) v.findViewById(R.id.newspager);

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("scode", secureCode);
        params.put("type", "1");
        // Sends uid, scode and a fixed type of "1".
        Task.getNewsTagList(params, new HttpHelper.HttpStatusListener() {

            @Override
            public void success(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    int code = json.getInt("code");
                    if (code == 0) {
                        if (json.has("items")) {
                            body = json.getString("items");
                            JSONArray jsonArray = new JSONArray(body);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray
                                            .getJSONObject(i);
                                    tagNames.add(object.getString("tagname"));
                                    FragmentNewsPage fragment = new FragmentNewsPage();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("tag", object.getString("tagname"));
                                    fragment.setArguments(bundle);
                                    pages.add(fragment);
                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The message is sent after the try/catch, so a JSON error midway still shows "推荐"
                // plus the tags already added.
                handler.sendEmptyMessage(0);
            }

            // On failure no message is sent, so the pager stays unbound for this view.
            @Override
            public void failed(String error) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();

        String cls = context.getClass().getName();

        Map<String, Object> loginInfo = toolsActivity.validatelogin();
        if (loginInfo.containsKey("login")) {
        }

        // New lists and a null adapter on every view creation make handler build a fresh adapter,
        // and earlier adapters keep their own lists.
        tagNames = new ArrayList<String>();
        pagerAdapter = null;

        tagNames.add("推荐");

        pages = new ArrayList<Fragment>();
        FragmentNewsPage fragment1 = new FragmentNewsPage();
        Bundle bundle = new Bundle();
        bundle.putString("tag", "推荐");
        fragment1.setArguments(bundle);
        pages.add(fragment1);

        // A user with mtype "0" is sent to identity selection before the credentials are read, and
        // no view is returned.
        if (loginInfo.get("mtype").toString().equals("0")) {
            startActivity(new Intent(context, IdentitySelection.class));
            return null;
        }
        userId = loginInfo.get("uid").toString();
        secureCode = loginInfo.get("scode").toString();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news, container,
                    false);

        }

            loaded = false;

            loadTabs(rootView);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageStart and onPageEnd bracket each visible period under the page name "News".
        MobclickAgent.onPageEnd("News");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("News");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
