/*
 * Lists remotes from the Parse Remote class in a ListView, and drawCustomRemotes rebuilds the
 * query from the current filter and sort fields on each call. Menu items change one of those
 * fields and reload, while the refresh action reloads only when no uncached load is running. The
 * isLoading flag is shared between the query code and the refresh action item. That item can be
 * created after a load starts, so onCreateOptionsMenu copies the flag into its spinner. Helper
 * methods map ParseObjects to CustomRemote2 beans.
 */
package com.calvetix.ui.customremote.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.ui.base.BaseListActivity;
import com.calvetix.ui.customremote.adapter.OnlineRemotesAdapter2;
import com.cytario.R;
import com.manuelpeinado.refreshactionitem.ProgressIndicatorType;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class CustomRemotesMarket2Activity extends BaseListActivity implements RefreshActionItem.RefreshActionListener{

    /**
     * Stays null until onCreateOptionsMenu runs, which can happen after the first load has
     * started, so every use checks for null first.
     */
    private RefreshActionItem mRefreshActionItem;
    private RelativeLayout layNoRemotes;
    private RelativeLayout layCreateRemote;
    private LinearLayout layCustomGroup;
    private ListView list;

    /**
     * Set to true only while a query without a cached result is running; it blocks refresh clicks
     * and sets the spinner state when the menu is built.
     */
    boolean isLoading = false;

    /**
     * Accepts all, android or computer; drawCustomRemotes treats any other value like all.
     */
    private String filter = "all";
    /**
     * Names the Parse field to order by: createdAt, updatedAt, downloads or name, where only name
     * sorts ascending.
     */
    private String sort = "createdAt";

    protected void onPostCreate() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is added, so these calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.remote_online_remotes_gallery);
        list = getListView();
        // The first load starts before the menu exists, so its progress state is held only in
        // isLoading.
        drawCustomRemotes();
    }

    private void drawCustomRemotes() {
        ParseQuery<ParseObject> remotesQuery = null;

        if("android".equals(filter)){
            remotesQuery = ParseQuery.getQuery("Remote");
            remotesQuery.whereContains("targetOs", "android");
        }else if("computer".equals(filter)){
            // The computer filter ORs three substring matches on targetOs, so a remote whose
            // targetOs contains windows, linux or mac matches.
            ParseQuery<ParseObject> windowsQuery = ParseQuery.getQuery("Remote");
            windowsQuery.whereContains("targetOs", "windows");

            ParseQuery<ParseObject> linuxQuery = ParseQuery.getQuery("Remote");
            linuxQuery.whereContains("targetOs", "linux");

            ParseQuery<ParseObject> macQuery = ParseQuery.getQuery("Remote");
            macQuery.whereContains("targetOs", "mac");

            List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
            queries.add(windowsQuery);
            queries.add(linuxQuery);
            queries.add(macQuery);

            remotesQuery = ParseQuery.or(queries);
        }else{
            remotesQuery = ParseQuery.getQuery("Remote");
        }

        // Name sorts A to Z, while the date and download fields put the newest or highest value
        // first.
        if("name".equals(sort)){
            remotesQuery.orderByAscending(sort);
        }else{
            remotesQuery.orderByDescending(sort);
        }

        // Whether only downloadable remotes are shown comes from a resource, so builds can differ
        // without code changes.
        if (getResources().getBoolean(R.bool.parseShowDownloadableOnly)) {
            remotesQuery.whereEqualTo("downloadable", true);
        }

        // CACHE_ELSE_NETWORK answers from the cache when a result is stored and goes to the
        // network only when none is; the maximum cache age comes from a resource.
        remotesQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        remotesQuery.setMaxCacheAge(getResources().getInteger(R.integer.parseMaxCacheAge));

        // The spinner shows only when no cached result exists, because a cached result returns
        // without waiting on the network.
        if(!remotesQuery.hasCachedResult()){
            isLoading = true;
            if(mRefreshActionItem != null){
                mRefreshActionItem.showProgress(true);
            }
        }else{
            isLoading = false;
            if(mRefreshActionItem != null){
                mRefreshActionItem.showProgress(false);
            }
        }

        remotesQuery.findInBackground(new FindCallback<ParseObject>() {
            // On error the list is kept as it is; the spinner stops so refresh can try again.
            public void done(List<ParseObject> remotes, ParseException e) {
                if (e == null) {
                    // A null or empty result leaves the previous adapter in place, so a filter
                    // with no matches keeps showing the earlier rows.
                    if (remotes != null && remotes.size() > 0) {
                        // On each successful non-empty load the adapter is replaced rather than
                        // updated.
                        list.setAdapter(new OnlineRemotesAdapter2(remotes, CustomRemotesMarket2Activity.this));
                        isLoading = false;
                        if(mRefreshActionItem != null){
                            mRefreshActionItem.showProgress(false);
                        }
                    }else{
                        isLoading = false;
                        if(mRefreshActionItem != null){
                            mRefreshActionItem.showProgress(false);
                        }
                    }
                } else {
                    isLoading = false;
                    if(mRefreshActionItem != null){
                        mRefreshActionItem.showProgress(false);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remote_online_market_new_menu, menu);

        // Refresh button
        final MenuItem refreshItem = menu.findItem(R.id.refresh_button);
        // The menu's refresh item must carry a RefreshActionItem action view, or this cast fails.
        mRefreshActionItem = (RefreshActionItem) refreshItem.getActionView();
        mRefreshActionItem.setMenuItem(refreshItem);
        // This is setting the types you wish to use
        mRefreshActionItem.setProgressIndicatorType(ProgressIndicatorType.INDETERMINATE);
        // clicks are handled in onRefreshButtonClick
        mRefreshActionItem.setRefreshActionListener(this);
        // The spinner shows only while a load started before the menu existed is still running.
        mRefreshActionItem.showProgress(isLoading);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch flips the item's checked state and then reloads. Filter and sort are stored
        // separately, so choosing android and then name gives a query on android remotes ordered
        // by name.
        if (R.id.marketFilterAll == item.getItemId()) {
            if(item.isChecked()){
                item.setChecked(false);
            }else{
                item.setChecked(true);
            }
            this.filter = "all";
            drawCustomRemotes();
        } else if (R.id.marketFilterAndroid == item.getItemId()) {
            if(item.isChecked()){
                item.setChecked(false);
            }else{
                item.setChecked(true);
            }

            this.filter = "android";
            drawCustomRemotes();
        } else if (R.id.marketFilterComputer == item.getItemId()) {
            if(item.isChecked()){
                item.setChecked(false);
            }else{
                item.setChecked(true);
            }

            this.filter = "computer";
            drawCustomRemotes();
        } else if (R.id.marketSortDate == item.getItemId()) {
            if(item.isChecked()){
                item.setChecked(false);
            }else{
                item.setChecked(true);
            }

            // Sort by date uses updatedAt, while the starting sort field is createdAt.
            this.sort = "updatedAt";
            drawCustomRemotes();
        } else if (R.id.marketSortDownloads == item.getItemId()) {
            if(item.isChecked()){
                item.setChecked(false);
            }else{
                item.setChecked(true);
            }

            this.sort = "downloads";
            drawCustomRemotes();
        } else if (R.id.marketSortName == item.getItemId()) {
            if(item.isChecked()){
                item.setChecked(false);
            }else{
                item.setChecked(true);
            }

            this.sort = "name";
            drawCustomRemotes();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onRefreshButtonClick(RefreshActionItem sender) {
        // Clicks during an uncached load are ignored, so a second query is not started on top of
        // the first.
        if(!isLoading){
            drawCustomRemotes();
        }
    }

    /**
     * Returns null rather than an empty list when the input is null or empty; otherwise it returns
     * one CustomRemote2 per ParseObject, in the same order.
     */
    private ArrayList<CustomRemote2> getRemotesListFromParseList(List<ParseObject> remotesList){
        ArrayList<CustomRemote2> remotes = null;
        if (remotesList != null && remotesList.size() > 0) {
            remotes = new ArrayList<CustomRemote2>();
            for (ParseObject parseObject : remotesList) {
                remotes.add(loadRemote(parseObject));
            }
        }
        return remotes;
    }

    /**
     * Copies only name, category, downloads, targetOs and description; other Parse fields, such as
     * downloadable, are not carried into the bean.
     */
    private CustomRemote2 loadRemote(ParseObject parseObject) {
        CustomRemote2 remote = new CustomRemote2();
        remote.setName(parseObject.getString("name"));
        remote.setCategory(parseObject.getString("category"));
        remote.setDownloads(parseObject.getInt("downloads"));
        remote.setTargetOs(parseObject.getString("targetOs"));
        remote.setDescription(parseObject.getString("description"));
        return remote;
    }
}
