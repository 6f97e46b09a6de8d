package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.adapter.LinearLayoutBaseAdapter;
import com.lantenix.lexiang.model.NewsListModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of FragmentNewsPage's news list (a MyLinearLayoutForListView): title, source and date, and
 * the first picture when the news has one. Each row's tag is its NewsListModel (set by the list).
 */
public class NewsPageListAdapter extends LinearLayoutBaseAdapter {

    public NewsPageListAdapter(Context context, List<NewsListModel> list, String userId, String sessionCode) {
        super(context, list);
    }

    @Override
    public View getView(int position) {
        NewsListModel news = (NewsListModel) getList().get(position);
        View row = getLayoutInflater().inflate(R.layout.list_item_news, null);
        ((TextView) row.findViewById(R.id.news_title)).setText(news.getNewsTitle());
        ((TextView) row.findViewById(R.id.news_source)).setText(
            (news.getNewsSource() == null ? "" : news.getNewsSource() + "  ")
                + (news.getNewsDate() == null ? "" : news.getNewsDate()));
        ImageView pic = (ImageView) row.findViewById(R.id.news_pic);
        if (news.getNewsPic() != null && news.getNewsPic().size() > 0) {
            pic.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(news.getNewsPic().get(0), pic);
        } else {
            pic.setVisibility(View.GONE);
        }
        return row;
    }
}
