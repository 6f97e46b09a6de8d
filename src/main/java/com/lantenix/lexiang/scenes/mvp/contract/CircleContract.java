/*
 * Defines the two sides of the circle screen. The screen calls Presenter methods with the row
 * position and the uid and scode of the current user. The presenter then reports back through the
 * View's update2 methods and showtoast. Positions go out with a request and come back unchanged,
 * so the view can find the row to change without searching.
 */
package com.lantenix.lexiang.scenes.mvp.contract;

import com.lantenix.lexiang.scenes.bean.CircleItem;
import com.lantenix.lexiang.scenes.bean.CommentConfig;
import com.lantenix.lexiang.scenes.bean.CommentItem;
import com.lantenix.lexiang.scenes.bean.FavortItem;
import com.lantenix.lexiang.scenes.bean.User;

import java.util.List;

public interface CircleContract {


    interface Presenter extends BasePresenter {

        /**
         * commentConfig decides whether the comment is a plain comment or a reply to another user.
         * It also carries the row position used in update2AddComment.
         */
        void addComment(String contentStr, CommentConfig commentConfig, String uid, String scode, String docid, String uname, String face);

        void addFavort(int circlePosition, String docid, String uid, String scode, String uname, String face);

        void addFollow(int mCirclePosition, String uid, String scode, User docUser);

        void deleteCircle(String circleId);

        void deleteComment(int circlePosition, String commend_id, String uid, String scode);

        /**
         * item_id locates the like in the list. docid is the post id sent to the server.
         */
        void deleteFavort(int circlePosition, String item_id, String docid, String uid, String scode);

        /**
         * loadType is not sent to the server. CirclePresenter passes it back as is to
         * update2loadData, so the view can tell which kind of load the list belongs to.
         */
        void loadContent(int loadType, String uid, String scode, String docid, String lat, String lng);

        void loadData(int loadType, int page, String uid, String scode, int sort, String lat, String lng);

        void loadNewMsgData(int loadType, String uid, String scode, String lat, String lng);
    }

    interface View extends BaseView {
        void update2AddFavorite(int circlePosition, FavortItem addItem);

        void update2AddFollow(int circlePosition, User doctUser);

        void update2AddComment(int circlePosition, CommentItem addItem);

        void update2DeleteCircle(String circleId);

        void update2DeleteFavort(int circlePosition, String id);

        void update2DeleteComment(int circlePosition, String commend_id);

        void update2loadData(int loadType, List<CircleItem> datas);

        void showtoast(String msg);

        /**
         * visibility takes android View constants. CirclePresenter only ever passes View.VISIBLE
         * here.
         */
        void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig);
    }
}
