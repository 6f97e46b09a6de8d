/*
 * Turns circle screen actions into HTTP requests and feeds the parsed results back to the view.
 * Most actions build a form map of uid, scode and action keys, pass it to a Document call with an
 * HttpStatusListener, and parse the reply as JSON with a code, a msg and an optional payload. Code
 * 0 counts as success and leads to the matching update2 call; other codes usually just show msg.
 * The view field is the shared state: recycle clears it, and callbacks that test it for null then
 * skip the UI work. deleteCircle alone goes through CircleModel and IDataRequestListener instead
 * of Document.
 */
package com.lantenix.lexiang.scenes.mvp.presenter;

import android.util.Log;
import android.view.View;

import com.lantenix.lexiang.commonlib.netconn.Document;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.util.EmojiCharacterUtil;
import com.lantenix.lexiang.scenes.bean.CircleItem;
import com.lantenix.lexiang.scenes.bean.CommentConfig;
import com.lantenix.lexiang.scenes.bean.CommentItem;
import com.lantenix.lexiang.scenes.bean.FavortItem;
import com.lantenix.lexiang.scenes.bean.User;
import com.lantenix.lexiang.scenes.listener.IDataRequestListener;
import com.lantenix.lexiang.scenes.mvp.contract.CircleContract;
import com.lantenix.lexiang.scenes.mvp.modle.CircleModel;
import com.lantenix.lexiang.scenes.utils.DatasUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CirclePresenter implements CircleContract.Presenter {

    /**
     * 通过构造函数来关联View和Modle
     */
    private CircleContract.View view;
    /**
     * Only deleteCircle uses the model; every other action talks to Document directly.
     */
    private CircleModel circleModel;

    /**
     * Each presenter creates its own CircleModel. The view stays set until recycle is called.
     */
    public CirclePresenter(CircleContract.View view) {
        this.circleModel = new CircleModel();
        this.view = view;
    }

    /**
     * 回复评论
     *
     * @param contentStr
     * @param commentConfig
     * @param uid
     * @param scode
     * @param docid
     * @param uname
     * @param face
     */
    @Override
    public void addComment(final String contentStr, final CommentConfig commentConfig, final String uid, String scode, String docid, final String uname, final String face) {
        // A null commentConfig makes the call do nothing at all: no request is sent and no toast
        // is shown.
        if (commentConfig != null) {
            Map map = new HashMap<>();
            map.put("uid", uid);
            map.put("scode", scode);
            map.put("docid", docid);
            // Only the copy sent to the server is escaped. The CommentItem built on success keeps
            // the raw contentStr for display.
            map.put("comment", EmojiCharacterUtil.escape(contentStr));
            if (commentConfig.commentType == CommentConfig.Type.PUBLIC) {
            } else if (commentConfig.commentType == CommentConfig.Type.REPLY) {
                // Only REPLY comments carry a target user, so replyUser must be non-null for
                // REPLY. Otherwise getId throws before any request is sent.
                map.put("touid", commentConfig.replyUser.getId());
                map.put("touname", commentConfig.replyUser.getName());

            }
            Document.sendreply(map, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String msg) {
                    if (view != null) view.showtoast(msg);
                }

                @Override
                public void success(String msg) {
                    try {
                        JSONObject obj = new JSONObject(msg);
                        int code = obj.getInt("code");
                        // status is read but not used. Still, getInt throws if it is missing, so
                        // such a reply goes to the catch block even when code is 0.
                        int status = obj.getInt("status");
                        String result = obj.getString("msg");
                        if (code == 0) {
                            String json = obj.getString("data");
                            JSONObject job = new JSONObject(json);
                            // The comment id comes from the reply's data.commentid. The author is
                            // built locally from the caller's uid, uname and face, and the reply
                            // target is copied from commentConfig as is.
                            CommentItem tempItem = new CommentItem();
                            tempItem.setId(job.getString("commentid"));
                            tempItem.setToReplyUser(commentConfig.replyUser);
                            tempItem.setContent(contentStr);
                            tempItem.setUser(new User(uid, uname, face));
                            if (view != null) view.update2AddComment(commentConfig.circlePosition, tempItem);
                        }
                        // msg is toasted after both success and failure codes, unlike addFavort,
                        // which toasts only on failure.
                        if (view != null) view.showtoast(result);

                    } catch (JSONException e) {
                        if (view != null) view.showtoast(e.getMessage());
                    }

                }
            });


        }

    }

    /**
     * 点赞
     *
     * @param circlePosition
     * @param docid
     * @param uid
     * @param scode
     * @param uname
     * @param face
     */
    @Override
    public void addFavort(final int circlePosition, String docid, final String uid, String scode, final String uname, final String face) {
        // The like request carries only uid, scode and docid. circlePosition, uname and face stay
        // local to build the FavortItem.
        Map map = new HashMap<>();
        map.put("uid", uid);
        map.put("scode", scode);
        map.put("docid", docid);
        Document.sendgoodpost(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
                if (view != null) view.showtoast(msg);
            }

            @Override
            public void success(String msg) {
                try {
                    JSONObject obj = new JSONObject(msg);
                    int code = obj.getInt("code");
                    String result = obj.getString("msg");
                    // data is read only after code is checked, so a failure reply without data
                    // toasts msg.
                    if (code == 0) {
                        JSONObject jobj = new JSONObject(obj.getString("data"));
                        FavortItem favortItem = new FavortItem();
                        // Only the id comes from the server. The liker's User is built from the
                        // caller's uid, uname and face, so what is displayed depends on the caller
                        // passing the current user.
                        favortItem.setId(jobj.getString("id"));
                        favortItem.setUser(new User(uid, uname,face));
                        if (view != null) {
                            view.update2AddFavorite(circlePosition, favortItem);
                        }
                    } else {
                        if (view != null) view.showtoast(result);
                    }

                } catch (JSONException e) {
                    if (view != null) view.showtoast(e.getMessage());
                }
            }
        });
    }

    /**
     * 关注
     *
     * @param mCirclePosition
     * @param uid
     * @param scode
     * @param docUser
     */
    @Override
    public void addFollow(final int mCirclePosition, String uid, String scode, final User docUser) {
        Map map = new HashMap<>();
        map.put("uid", uid);
        map.put("scode", scode);
        // docUser must be non-null, because its id becomes the touid of the follow request.
        map.put("touid", docUser.getId());
        Document.add_follow(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
                if (view != null) view.showtoast(msg);
            }

            @Override
            public void success(String msg) {
                try {
                    // Only a reply with code 0 marks the user as followed. msg is shown either way.
                    JSONObject obj = new JSONObject(msg);
                    String data = obj.getString("msg");
                    if (obj.getInt("code") == 0) {
                        // This changes the caller's own User object before the view update, so
                        // every holder of that same instance now sees the flag.
                        docUser.setEachother("true");
                        if (view != null) {
                            view.update2AddFollow(mCirclePosition, docUser);
                        }
                    }
                    if (view != null) view.showtoast(data);
                } catch (JSONException e) {
                    if (view != null) view.showtoast(e.getMessage());
                }
            }
        });
    }

    /**
     * 删除
     *
     * @param circleId
     */
    @Override
    public void deleteCircle(final String circleId) {
        //可以将Model层的数据处理之后再update2DeleteCircle
        circleModel.deleteCircle(new IDataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                //可执行数据的处理
                if (view != null) {
                    view.update2DeleteCircle(circleId);
                }
            }
        });
    }

    /**
     * 删除回复
     *
     * @param circlePosition
     * @param commend_id
     * @param uid
     * @param scode
     */
    @Override
    public void deleteComment(final int circlePosition, final String commend_id, String uid, String scode) {
        Map map = new HashMap<>();
        map.put("uid", uid);
        map.put("scode", scode);
        // The comment id travels under the key id, not commend_id.
        map.put("id", commend_id);
        Document.del_reply(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
                if (view != null) view.showtoast(msg);
            }

            @Override
            public void success(String msg) {
                try {
                    JSONObject obj = new JSONObject(msg);
                    int code = obj.getInt("code");
                    String result = obj.getString("msg");
                    if (code == 0) {
                        if (view != null) view.update2DeleteComment(circlePosition, commend_id);
                    }
                    // msg is shown after every parsed reply, so a successful delete shows the
                    // server's message as well.
                    if (view != null) view.showtoast(result);
                } catch (JSONException e) {
                    if (view != null) view.showtoast(e.getMessage());
                }
            }
        });
    }

    /**
     * 删除点赞
     *
     * @param circlePosition
     * @param item_id
     * @param docid
     * @param uid
     * @param scode
     */
    @Override
    public void deleteFavort(final int circlePosition, final String item_id, String docid, String uid, String scode) {
        // Sends the same Document.sendgoodpost call with the same uid, scode and docid keys that
        // addFavort uses.
        Map map = new HashMap<>();
        map.put("uid", uid);
        map.put("scode", scode);
        // item_id never leaves the client and only finds the row to remove.
        map.put("docid", docid);
        Document.sendgoodpost(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
                if (view != null) view.showtoast(msg);
            }

            @Override
            public void success(String msg) {
                try {
                    JSONObject obj = new JSONObject(msg);
                    int code = obj.getInt("code");
                    String result = obj.getString("msg");
                    // On code 0 the row is removed with no toast. Any other code shows msg and
                    // leaves the list untouched.
                    if (code == 0) {
                        if (view != null) {
                            view.update2DeleteFavort(circlePosition, item_id);
                        }
                    } else {
                        if (view != null) view.showtoast(result);
                    }

                } catch (JSONException e) {
                    if (view != null) view.showtoast(e.getMessage());
                }
            }
        });
    }

    /**
     * 单条加载
     *
     * @param loadType
     * @param uid
     * @param scode
     * @param docid
     * @param lat
     * @param lng
     */
    @Override
    public void loadContent(final int loadType, String uid, String scode, String docid, String lat, String lng) {

        // Asks for one document by docid. lat and lng are sent as given and may be null.
        Map map = new HashMap<>();
        map.put("uid", uid);
        map.put("scode", scode);
        map.put("docid", docid);
        map.put("lat", lat);
        map.put("lng", lng);
        Document.getDocument(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
                // Any transport failure shows a fixed prompt to check the network; the failure
                // text is dropped.
                if (view != null) view.showtoast("请检查网络");
            }

            @Override
            public void success(String msg) {
                // The whole raw reply is logged at error level on every success.
                Log.e("Message",msg);
                try {
                    JSONObject obj = new JSONObject(msg);
                    int code = obj.getInt("code");
                    String result = obj.getString("msg");
                    if (code == 0) {
                        // A single-document reply keeps its payload under data and is parsed with
                        // createCircleData. The list loads read items and use createCircleDatas.
                        List<CircleItem> list = DatasUtil.createCircleData(obj.getString("data"));

                        if (view != null)
                            view.update2loadData(loadType, list);

                    } else {
                        if (view != null) view.showtoast(result);
                    }
                } catch (JSONException e) {
                    // Parse errors are printed and shown to the view as a message.
                    e.printStackTrace();
                    if (view != null) view.showtoast(e.getMessage());
                }
            }
        });
    }

    /**
     * 全部数据加载
     *
     * @param loadType
     * @param page
     * @param uid
     * @param scode
     * @param sort
     * @param lat
     * @param lng
     */
    @Override
    public void loadData(final int loadType, int page, String uid, String scode, int sort, String lat, String lng) {

        // Numeric arguments become strings; for example page 2 and sort 1 go out as "2" and "1".
        // type is always "0".
        Map map = new HashMap<>();
        map.put("uid", uid);
        map.put("scode", scode);
        map.put("page", String.valueOf(page));
        map.put("sort", String.valueOf(sort));
        map.put("type", "0");
        map.put("lat", lat);
        map.put("lng", lng);
        Document.getAllList(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
                view.showtoast("请检查网络");
            }

            @Override
            public void success(String msg) {
                Log.e("Message",msg);
                try {
                    JSONObject obj = new JSONObject(msg);
                    int code = obj.getInt("code");
                    String result = obj.getString("msg");
                    // items is read before code is checked. A failure reply without items
                    // therefore throws, and its msg never reaches the view.
                    String data = obj.getString("items");
                    if (code == 0) {
                        List<CircleItem> list = DatasUtil.createCircleDatas(data);

                        if (view != null)
                            view.update2loadData(loadType, list);

                    } else {
                        view.showtoast(result);
                    }
                } catch (JSONException e) {
                    // Parse errors here are only printed, with no toast, unlike loadContent.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 最新消息
     *
     * @param loadType
     * @param uid
     * @param scode
     * @param lat
     * @param lng
     */
    @Override
    public void loadNewMsgData(final int loadType, String uid, String scode, String lat, String lng) {
        // Unlike loadData, no page, sort or type keys are sent.
        Map map = new HashMap<>();
        map.put("uid", uid);
        map.put("scode", scode);
        map.put("lat", lat);
        map.put("lng", lng);
        Document.getNewmsgDocument(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
                view.showtoast("请检查网络");
            }

            @Override
            public void success(String msg) {
                Log.e("Message",msg);
                try {
                    JSONObject obj = new JSONObject(msg);
                    int code = obj.getInt("code");
                    String result = obj.getString("msg");
                    // The same order applies as in loadData: items must be present even when code
                    // is not 0, or the reply goes to the catch block.
                    String data = obj.getString("items");
                    if (code == 0) {
                        List<CircleItem> list = DatasUtil.createCircleDatas(data);

                        if (view != null)
                            view.update2loadData(loadType, list);

                    } else {
                        view.showtoast(result);
                    }
                } catch (JSONException e) {
                    // As in loadData, a parse error leaves the view unchanged and shows nothing.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Drops the view reference. Callbacks that test view for null then skip their UI work, which
     * stops late replies from touching a closed screen through those paths.
     */
    public void recycle() {
        view = null;
    }

    /**
     * View here is android.view.View, imported for its VISIBLE constant. The contract's view type
     * is always written as CircleContract.View.
     */
    public void showEditTextBody(CommentConfig commentConfig) {
        if (view != null) {
            view.updateEditTextBodyVisible(View.VISIBLE, commentConfig);
        }
    }

}
