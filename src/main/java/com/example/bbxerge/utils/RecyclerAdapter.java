/*
 * Binds a list of video keys to RecyclerView rows, each showing a thumbnail, a display name and an
 * action button whose meaning depends on the mode fixed at construction. In online mode the button
 * manages a download queue (downloadlist) whose head is the active item. Binding the head's row
 * starts downloadFile when inDownload is false, and the download listener pops the head and calls
 * notifyDataSetChanged, so the next head starts when its row is rebound. In offline mode the
 * button deletes a video or removes it from favourites, then refreshes the fragment set through
 * the setters. Tapping a row builds playlist and hands it with the tapped item's index to
 * context.intent2VideoviewActivity.
 */
package com.example.bbxerge.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.bbxerge.R;
import com.example.bbxerge.base.BaseActivity;
import com.example.bbxerge.base.ReadWordslist;
import com.example.bbxerge.common.BBXUtils;
import com.example.bbxerge.common.RDDownloadFile;
import com.example.bbxerge.common.RDDownloadFileListener;
import com.example.bbxerge.constants.OperaterModel;
import com.example.bbxerge.fragment.MyloveFragment;
import com.example.bbxerge.fragment.OfflineFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The adapter is declared with the raw RecyclerView.Adapter type, so onBindViewHolder receives a
 * plain RecyclerView.ViewHolder and casts it to the inner ViewHolder created by
 * onCreateViewHolder.
 */
public class RecyclerAdapter extends RecyclerView.Adapter{

    /**
     * Keys of the rows in display order; each key is also the base of the thumbnail, video and
     * archive names. Every key needs an entry in videoNameDic, because a missing entry makes
     * label_text null and the replace call in onBindViewHolder throws NullPointerException.
     */
    private List<String> video_list;
    /**
     * Divisor that converts the fixed design sizes used below into pixels; for example, with a
     * scale of 0.5 the row height 83 becomes (int) (83 / 0.5) = 166.
     */
    private float scale;
    /**
     * FIFO of keys waiting to download; index 0 is the item being fetched, and every finish, skip
     * and cancel path removes that entry.
     */
    private List<String> downloadlist;
    /**
     * Holds at most one label, the one of the row last bound for the queue head, so
     * onDownloadProgress knows where to write the percentage; every state change clears it.
     */
    private List<TextView> labelList;
    private BaseActivity context;
    /**
     * True while an RDDownloadFile is running, so that rebinding the head row does not start a
     * second download; the finish, error dialog, cancel and cancelAllDownload paths reset it.
     */
    private boolean inDownload = false;
    /**
     * Must be set through setOfflineFragment before the delete confirmation is accepted, since
     * that handler calls updateLists on it.
     */
    private OfflineFragment offlineFragment;
    /**
     * Must be set through setMyloveFragment before the unfavourite confirmation is accepted.
     */
    private MyloveFragment myloveFragment;
    private boolean showDelBtn;
    private boolean showLoveBtn;
    /**
     * In online mode it is rebuilt as a one-item list on each play. In offline mode it is assigned
     * the same object as video_list, so the cast to ArrayList at the play call requires the list
     * given to the adapter to be an ArrayList.
     */
    private List<String> playlist; // 要播放的视频列表
    private boolean online; //是否是在线播放
    private int currentPlayIndex; //当前播放视频片段在list中的index
    /**
     * Read again from preferences on every bind, so click handlers that call isVideofileExist use
     * the value from the most recent bind.
     */
    private boolean useAssetFile; //是否使用Asset目录下的预先加载的动画
    private Map<String, String> videoNameDic; //视频名称对应表
    /**
     * Holds the RDDownloadFile added in onDownloadStart; only element 0 is ever cancelled, and all
     * paths clear the list afterwards.
     */
    private List<RDDownloadFile> downloadFiles;
    private SharedPreferencesHelper sharedPreferencesHelper;   //使用预置Preference帮助类

    /**
     * Starts with empty queue, label and download lists and takes the key-to-name table from the
     * ReadWordslist singleton. Online or offline behaviour is fixed here and never changes
     * afterwards.
     */
    public RecyclerAdapter(BaseActivity context, List<String> video_list, boolean online)
    {
        this.scale = BaseActivity.getScale();
        this.context = context;
        this.video_list = video_list;
        ReadWordslist readWordslist = ReadWordslist.getInstance(context);
        this.videoNameDic = readWordslist.getVideoNameDic();
        downloadlist = new ArrayList<>();
        labelList = new ArrayList<>();
        inDownload = false;
        showDelBtn = false;
        showLoveBtn = false;
        playlist = new ArrayList<>();
        this.online = online;
        downloadFiles = new ArrayList<>();
        this.sharedPreferencesHelper = new SharedPreferencesHelper(context, "userInfo");
    }

    /**
     * Inflating with the parent and attachToRoot false gives the view layout params generated by
     * the parent, so getLayoutParams is non-null and the height can be overridden to 83 design
     * units.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.list_cell_layout,viewGroup,false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) (83 / scale);
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // Safe only because onCreateViewHolder always returns the inner ViewHolder type.
        ViewHolder vh = (ViewHolder) viewHolder;
        final String btn_name = this.video_list.get(i);
        // The key is stored on the holder because its click listeners read btn_name at click time,
        // so a recycled holder acts on the item it currently shows.
        vh.setBtn_name(btn_name);
        final String png_file_name = btn_name + ".png!appweb";
        String label_text = this.videoNameDic.get(btn_name);
        // Underscores in the stored name become spaces for display, so "a_b" is shown as "a b".
        label_text = label_text.replace("_", " ");
        vh.getTv().setText(label_text);

        // Both preferences are read with defaults (asset files used, parent mode) when the keys
        // are absent.
        this.useAssetFile = (boolean)sharedPreferencesHelper.getSharedPreference("useAssetFile", true);
        int operaterModel = (int)sharedPreferencesHelper.getSharedPreference("operaterModel", OperaterModel.ParentModel);

        if(this.online)
        {//在线状态
            // Made visible first because a recycled holder may still carry GONE from a row that
            // was already downloaded.
            vh.getBv().setVisibility(View.VISIBLE);
            final String video_file_name = btn_name + ".mp4";
            // A local copy, either downloaded or bundled in assets when useAssetFile is on, hides
            // the button entirely.
            if(this.isVideofileExist(this.context, video_file_name))
            {//视频已下载
                vh.getBv_icon().setImageBitmap(null);
                vh.getBv_label().setText("已下载");
                vh.getBv_label().setTextColor(this.context.getResources().getColor(R.color.colorDownloadTextcolor));
                vh.getBv().setVisibility(View.GONE);
            }
            else
            {
                if(downloadlist.contains(btn_name))
                {//在下载列表中
                    // Only the head row registers its label for progress, and only binding it can
                    // start a download. With a queue of [A, B], binding A starts A; when A
                    // finishes, remove(0) leaves [B] and notifyDataSetChanged rebinds, so B starts
                    // once its row is bound.
                    if(downloadlist.get(0).equals(btn_name))
                    {//正在下载
                        labelList.clear();
                        labelList.add(vh.getBv_label());
                        vh.getBv_icon().setImageBitmap(null);
                        // Shows the waiting text until the first onDownloadProgress call replaces
                        // it with a percentage.
                        vh.getBv_label().setText("等待中");
                        vh.getBv_label().setTextColor(Color.GRAY);
                        // Rebinding the head during a download only refreshes the label target;
                        // the inDownload check avoids a duplicate request.
                        if(!inDownload)
                        {
                            String download_url = "https://appfile.example/p/" + btn_name + ".zip";
                            downloadFile(download_url);
                        }
                    }
                    else
                    {//等待下载
                        vh.getBv_icon().setImageBitmap(null);
                        vh.getBv_label().setText("等待中");
                        vh.getBv_label().setTextColor(Color.GRAY);
                    }
                }
                else
                {//没在下载列表中
                    // Rows not queued show the download icon with an empty label, so tapping the
                    // button enqueues them.
                    Utils.setImage(context, vh.getBv_icon(), "btn_download.png");
                    vh.getBv_label().setText("");
                }
            }
        }
        else
        {
            // In offline mode the delete edit state takes priority; the favourite button appears
            // only in parent mode, and otherwise the button is hidden.
            if (showDelBtn)
            {//正在离线列表的编辑状态
                vh.getBv().setVisibility(View.VISIBLE);
                Utils.setImage(context, vh.getBv_icon(), "btn_delete.png");
            }
            else if (showLoveBtn && operaterModel == OperaterModel.ParentModel)
            {//正在家长模式下的收藏列表的编辑状态
                vh.getBv().setVisibility(View.VISIBLE);
                Utils.setImage(context, vh.getBv_icon(), "btn_love_s.png");
            }
            else
            {//离线列表和非编辑状态收藏列表均无按钮图标和标题
                vh.getBv().setVisibility(View.GONE);
                vh.getBv_icon().setImageBitmap(null);
            }
        }

        String png_url;
        // Bundled thumbnails load from the asset folder; any other thumbnail falls back to the
        // remote path built from the same file name, and Glide loads either one into the row icon.
        if(Utils.isFileExistInAssets(this.context, png_file_name))
        {
            png_url = "file:///android_asset/" + png_file_name;
        }
        else
        {
            png_url = "https://pic.example/pp/" + png_file_name;
        }

        Glide.with(this.context).load(png_url).into(vh.getIv());
    }

    @Override
    public int getItemCount() {
        return this.video_list.size();
    }

    /**
     * Owns one row's views and its two click handlers. The constructor also positions every child
     * using the adapter's scale.
     */
    private class ViewHolder extends RecyclerView.ViewHolder
    {

        private View my_root;
        private TextView tv;
        private ImageView iv;
        private Button bv;
        private String btn_name;
        private ImageView bv_icon;
        private TextView bv_label;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            my_root = itemView;
            // Row tap: it is ignored in the delete edit state; otherwise it decides between
            // streaming, local playback and an error dialog, then opens the player.
            my_root.setOnClickListener(new NoMoreClickListener() {
                @Override
                protected void OnMoreClick(View view) {
                    System.out.println(btn_name + " cell is clicked");
                    if (showDelBtn)
                    {//如果是在编辑状态下，返回该方法
                        return;
                    }
                    final String video_file_name = btn_name + ".mp4";
                    final boolean isVideoFileExist = isVideofileExist(context, video_file_name);
                    // In online mode, a missing local file means streaming. Streaming needs a
                    // connection, and on a mobile network it needs the user to confirm.
                    if (online)
                    {
                        if(!isVideoFileExist)
                        {
                            if(!Utils.isNetworkConnected(context))
                            {//网络不可用，提示使用离线使用的信息
                                new AlertDialog.Builder(context).setTitle("")
                                        .setMessage("当前网络不稳定，请再试一次或者下载到本地播放")
                                        .setNegativeButton("好的", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).show();
                                return;
                            }
                            if(Utils.is3g(context))
                            {//正在使用3g网络，提示是或否使用3g网络流量
                                new AlertDialog.Builder(context).setTitle("")
                                        .setMessage("在线播放会消耗手机套餐流量，建议在WIFI下使用")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // As on the Wi-Fi path, the online video plays
                                                // as the only entry of a fresh list.
                                                playlist.clear();
                                                playlist.add(btn_name);
                                                // On a one-item list indexOf always gives 0. The
                                                // file-exists flag is false because this dialog is
                                                // reached only when no local copy exists.
                                                currentPlayIndex = playlist.indexOf(btn_name);
                                                context.intent2VideoviewActivity(currentPlayIndex, false, online, (ArrayList<String>)playlist);
                                            }
                                        })
                                        .show();
                                return;
                            }
                        }
                        //如果当前动画文件已下载或者网络状态稳定，则在线观看
                        playlist.clear();
                        playlist.add(btn_name);
                    }
                    else
                    {
                        // An offline row whose file is gone cannot play. Confirming the dialog
                        // clears the item's favourite and local flags in preferences.
                        if(!isVideoFileExist)
                        {//本地动画文件缺失
                            new AlertDialog.Builder(context).setTitle("")
                                    .setMessage("此动画的源文件已丢失，请重新下载")
                                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Utils.setLoveState(sharedPreferencesHelper, btn_name, false);
                                            Utils.setLocalState(context, sharedPreferencesHelper, btn_name, false);
                                            dialogInterface.dismiss();
                                        }
                                    }).show();
                            return;

                        }
                        // Offline playback uses the whole visible list, so the index is the tapped
                        // row's position. For example, with [A, B, C], tapping B passes index 1.
                        playlist = video_list;
                    }
                    currentPlayIndex = playlist.indexOf(btn_name);
                    context.intent2VideoviewActivity(currentPlayIndex, isVideoFileExist, online, (ArrayList<String>)playlist);
                }

                @Override
                protected void OnMoreErrorClick() {

                }
            });

            iv = my_root.findViewById(R.id.tableview_cell_icon);
            tv = my_root.findViewById(R.id.tableview_cell_label);
            bv = my_root.findViewById(R.id.tableview_cell_btn);

            // Action button. Offline, it confirms a deletion or an unfavourite and returns.
            // Online, it cancels a queued item, does nothing for a downloaded one, or enqueues a
            // missing one.
            bv.setOnClickListener(new NoMoreClickListener() {
                @Override
                protected void OnMoreClick(View view) {
                    if(!online)
                    {
                        if(showDelBtn)
                        {
                            System.out.println("删除动画" + btn_name);
                            new AlertDialog.Builder(context).setTitle("")
                                    .setMessage("是否删除此动画？")
                                    .setNegativeButton("点错了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            String file_name = btn_name + ".mp4";
                                            // The file is removed from storage only when it sits
                                            // in the download folder; bundled asset copies are
                                            // left alone, but the flags are cleared either way.
                                            if(Utils.isFileDownloaded(context, file_name))
                                            {
                                                BBXUtils.deleteVideoFile(context, btn_name);
                                            }
                                            Utils.setLoveState(sharedPreferencesHelper, btn_name, false);
                                            Utils.setLocalState(context, sharedPreferencesHelper, btn_name, false);
                                            offlineFragment.updateLists();
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                        }
                        else if(showLoveBtn)
                        {
                            System.out.println("取消收藏" + btn_name);
                            new AlertDialog.Builder(context).setTitle("")
                                    .setMessage("是否取消收藏此动画？")
                                    .setNegativeButton("点错了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Utils.setLoveState(sharedPreferencesHelper, btn_name, false);
                                            myloveFragment.updateLists();
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                        }
                        return;
                    }

                    final String video_file_name = btn_name + ".mp4";
                    // Queued items offer cancellation, and the dialog differs only in whether the
                    // item is the active head.
                    if(downloadlist.contains(btn_name)) {//在下载列表中
                        if(downloadlist.get(0).equals(btn_name)) {//正在下载
                            new AlertDialog.Builder(context).setTitle("")
                                    .setMessage("取消下载此动画？")
                                    .setNegativeButton("点错了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            dialogInterface.dismiss();

                                        }
                                    })
                                    .setPositiveButton("取消下载", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            // Re-checked on confirmation because the queue may
                                            // have moved on while the dialog was open, for example
                                            // if the download finished meanwhile.
                                            if(downloadlist.size() > 0 && downloadlist.get(0).equals(btn_name))
                                            {
                                                // Cancelling the head resets inDownload and cancels
                                                // the running task, then rebinds. The next head, if
                                                // any, starts when its row is bound.
                                                inDownload = false;
                                                downloadlist.remove(btn_name);
                                                if(downloadFiles.size() > 0)
                                                {
                                                    downloadFiles.get(0).cancel(true);
                                                }
                                                downloadFiles.clear();
                                                notifyDataSetChanged();
                                                labelList.clear();
                                            }

                                            dialogInterface.dismiss();
                                        }
                                    }).show();
                        }
                        else {//等待下载
                            new AlertDialog.Builder(context).setTitle("")
                                    .setMessage("取消下载此动画？")
                                    .setNegativeButton("点错了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            dialogInterface.dismiss();

                                        }
                                    })
                                    .setPositiveButton("取消下载", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            // A waiting item may have become the head while the
                                            // dialog was open, so the head case is handled as
                                            // active cancellation. The later remove is then a
                                            // no-op, because remove(Object) drops only the first
                                            // match.
                                            if(downloadlist.size() > 0) {
                                                if (downloadlist.get(0).equals(btn_name)) {
                                                    inDownload = false;
                                                    downloadlist.remove(btn_name);
                                                    if (downloadFiles.size() > 0) {
                                                        downloadFiles.get(0).cancel(true);
                                                    }
                                                    downloadFiles.clear();
                                                    notifyDataSetChanged();
                                                    labelList.clear();
                                                }
                                                downloadlist.remove(btn_name);
                                            }
                                            notifyDataSetChanged();
                                            dialogInterface.dismiss();
                                        }
                                    }).show();
                        }
                    }
                    else //不在下载列表里
                    {

                        // Already present locally, so the tap only logs.
                        if(isVideofileExist(context, video_file_name)) //.mp4文件已存在
                        {
                            System.out.println("已下载");
                        }
                        else//.mp4文件不存在
                        {
                            // Enqueuing requires a connection; on a mobile network the item is
                            // enqueued only after the user confirms.
                            if(!Utils.isNetworkConnected(context))
                            { //没有网络提示
                                new AlertDialog.Builder(context).setTitle("")
                                        .setMessage("当前网络不稳定，请检测网络后再尝试下载")
                                        .setNegativeButton("好的", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).show();
                                return;
                            }
                            if(Utils.is3g(context))
                            {//正在使用3g网络，提示是或否使用3g网络流量
                                new AlertDialog.Builder(context).setTitle("")
                                        .setMessage("下载动画会消耗手机套餐流量，建议在WIFI下使用")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Appending and then rebinding is what starts the
                                                // download: if the queue was empty, this key becomes
                                                // the head, and binding its row calls downloadFile.
                                                downloadlist.add(btn_name);
                                                getBv_label().setText("等待中");
                                                getBv_label().setTextColor(Color.GRAY);
                                                notifyDataSetChanged();
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .show();
                            }
                            else
                            {//在WIFI或者以太网环境下，直接下载
                                downloadlist.add(btn_name);
                                getBv_label().setText("等待中");
                                getBv_label().setTextColor(Color.GRAY);
                                notifyDataSetChanged();
                            }
                        }
                    }
                }

                @Override
                protected void OnMoreErrorClick() {

                }
            });

            bv_icon = my_root.findViewById(R.id.tableview_cell_btn_icon);
            bv_label = my_root.findViewById(R.id.tableview_cell_btn_label);

            //根据缩放比例调整界面尺寸
            int icon_w, icon_h;
            int label_w, label_h;
            int btn_w, btn_h;
            int btn_icon_w, btn_icon_h;
            int btn_label_x, btn_label_y, btn_label_w, btn_label_h;

            icon_w = (int) (113 / scale);
            icon_h = (int) (63 / scale);
            Utils.setWidgetFrame(iv,
                    (int) (15 / scale), (int) (10 / scale),
                    icon_w, icon_h);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            label_w = (int) (130 / scale);
            label_h = (int) (48 / scale);
            Utils.setWidgetFrame(tv, (int) (141 / scale),
                    (int) (18 / scale),
                    label_w, label_h);
            tv.setTextSize(15);

            btn_w = (int) (59 / scale);
            btn_h = (int) (59 / scale);
            Utils.setWidgetFrame(bv, (int) (295 / scale),
                    (int) (12 / scale),
                    btn_w, btn_h);
            // The button background is made fully transparent, while the icon and label below
            // share the button's 59-unit frame at (295, 12). The button stays clickable while they
            // draw over the same area.
            bv.getBackground().setAlpha(0);

            btn_icon_w = (int) (59 / scale);
            btn_icon_h = (int) (59 / scale);
            Utils.setWidgetFrame(bv_icon, (int) (295 / scale),
                    (int) (12 / scale),
                    btn_icon_w, btn_icon_h);

            btn_label_w = (int) (59 / scale);
            btn_label_h = (int) (59 / scale);
            btn_label_x = (int) (295 / scale);
            btn_label_y = (int) (12 / scale);
            bv_label.setGravity(Gravity.CENTER);
            bv_label.setTextSize(12);
            Utils.setWidgetFrame(bv_label, btn_label_x, btn_label_y, btn_label_w, btn_label_h);
        }

        /**
         * Accessors used by onBindViewHolder to fill the row. setBtn_name must be called on each
         * bind before any click is handled.
         */
        TextView getTv() {
            return tv;
        }

        ImageView getIv() { return iv; }

        Button getBv() { return bv; }

        ImageView getBv_icon() { return bv_icon; }

        TextView getBv_label() { return bv_label; }

        void setBtn_name(String btn_name) { this.btn_name = btn_name; }
    }

    /**
     * Starts the download of one queue head, at most one at a time. It builds a tokenised URL,
     * derives the local path from the URL's file name, and runs an RDDownloadFile with unzipping
     * on.
     */
    private void downloadFile(String download_url)
    {
        if(inDownload)
            return;

        inDownload = true;

        String urlWithToken = Utils.getUrlWithToken(download_url, 42350, "YOUR_URL_AUTH_KEY", "");
        // A null token URL aborts and clears inDownload, so the next bind of the head row retries.
        if(urlWithToken == null) {
            inDownload = false;
            return;
        }

        String downfilePath = BBXUtils.getDownloadFilePath(this.context, BBXUtils.getFileName(download_url)); // 根据URL获取下载后的本地文件路径
        final RDDownloadFile rddownloadfile = new RDDownloadFile(this.context, urlWithToken, downfilePath, BBXUtils.getFileNameWithoutExtension(download_url));
        rddownloadfile.setUnzip(true);
        rddownloadfile.setListener(new RDDownloadFileListener() {
            //下载开始
            @Override
            public void onDownloadStart() {
                System.out.println("start");
                // The task is recorded only when it actually starts, so cancel paths that run
                // earlier find downloadFiles empty and skip the cancel call.
                downloadFiles.add(rddownloadfile);
            }

            /*
             * 下载成功
             * 注意：这里是下载成功，没有对文件状态（比如文件是否为完整的）做判断。
             */
            @Override
            public void onDownloadFinished(String fileName) {
                System.out.println("finished");
                // Marks the finished file as local using the name the download reports. Because
                // the head is popped with remove(0), the finishing download is assumed to be the
                // head.
                Utils.setLocalState(context, sharedPreferencesHelper, fileName, true); //将下载过的标志位置为true
                inDownload = false;
                downloadlist.remove(0);
                labelList.clear();
                downloadFiles.clear();
                notifyDataSetChanged(); //将整个Recyclerview更新
            }

            @Override
            public void onDownloadError(String error) {
                System.out.println("error");
                // Not cancelable, so one of the two choices always runs. Retry keeps the head, and
                // the rebind calls downloadFile again; skip pops the head, so the next key starts
                // on rebind.
                new AlertDialog.Builder(context).setTitle("")
                        .setMessage("下载失败，是否重新下载此动画？")
                        .setNegativeButton("重新下载此动画", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                    inDownload = false;
                                if(downloadFiles.size() > 0)
                                {
                                    downloadFiles.get(0).cancel(true);
                                }
                                downloadFiles.clear();
                                notifyDataSetChanged();
                                labelList.clear();
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton("跳过此动画", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                inDownload = false;
                                downloadlist.remove(0);
                                if(downloadFiles.size() > 0)
                                {
                                    downloadFiles.get(0).cancel(true);
                                }
                                downloadFiles.clear();
                                notifyDataSetChanged();
                                labelList.clear();
                                dialogInterface.dismiss();
                            }
                        }).setCancelable(false)
                        .show();

            }

            @Override
            public void onDownloadCancel() {
                System.out.println("canceled");
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void onDownloadProgress(int progress, int fileSize) {
                // Writes the raw progress value with a percent sign, so 42 shows "42%". Nothing is
                // written if the head row has not been bound since the last clear.
                if(labelList.size() > 0) {
                    labelList.get(0).setText(progress + "%");
                }
            }
        });
        rddownloadfile.execute();
    }

    /**
     * Replaces the row source without refreshing rows; the caller must call notifyDataSetChanged.
     * Keys queued for download stay in the queue.
     */
    public void setVideo_list(List<String> video_list) {
        this.video_list = video_list;
    }

    /**
     * Returns the adapter's own list object, which offline playback also uses as its playlist.
     */
    public List<String> getVideo_list() {
        return video_list;
    }

    public void setShowDelBtn(boolean showDelBtn) { this.showDelBtn = showDelBtn; }

    public void setShowLoveBtn(boolean showLoveBtn) { this.showLoveBtn = showLoveBtn; }

    public void setOfflineFragment(OfflineFragment offlineFragment) { this.offlineFragment = offlineFragment; }

    public void setMyloveFragment(MyloveFragment myloveFragment) { this.myloveFragment = myloveFragment; }

    /**
     * Checks the download folder first; only when useAssetFile is on does it also accept a copy
     * bundled in assets.
     */
    private boolean isVideofileExist(Context con, String video_file_name)
    {
        if(Utils.isFileDownloaded(con, video_file_name)) //先在下载目录查找是否有该文件
            return true;
        else if(useAssetFile) //如果下载目录未找到，则在app的asset目录中查找
        {
            if(Utils.isFileExistInAssets(con, video_file_name))
            {
                return true;
            }
        }
        return false;
    }

    //返回转移到其他fragment是否安全
    public boolean canTransfer() { return (downloadlist.size() <= 0);}

    /**
     * Cancels the running task, if one has started, and empties the queue. The rebind then shows
     * every missing item with its download icon again.
     */
    public void cancelAllDownload()
    {
        inDownload = false;
        if(downloadFiles.size() > 0)
        {
            downloadFiles.get(0).cancel(true);
        }
        downloadFiles.clear();
        downloadlist.clear();
        notifyDataSetChanged();
        labelList.clear();
    }
}
