/*
 * Shows one support-channel post: its title, creation time, HTML body, a thumbnail with a play
 * overlay when the thumbnail type matches the video extension resource, and a list of attachment
 * names that can be downloaded. The post arrives through a static field set by newInstance before
 * the fragment is created. onCreateView then finds the views, fills them from that post and wires
 * the thumbnail click, so initView must run before initData. Tapping a video thumbnail opens a
 * dialog whose VideoView, seek bar and time label are kept in step by handler callbacks that share
 * the mp, isPlay, isShowPlay and position fields. Tapping an attachment row calls onItemClick,
 * which downloads that file into an mDealer folder on external storage behind a progress dialog.
 */
package com.alnerix.mdealer.supportChannel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.supportChannel.SupportChannelActivity;
import com.alnerix.mdealer.supportChannel.adapter.PostViewAdapter;
import com.alnerix.mdealer.supportChannel.adapter.TextDownloadAdapter;
import com.alnerix.mdealer.supportChannel.object.DataPost;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentPostDetail extends Fragment implements PostViewAdapter.onItemClickListener {
    private RelativeLayout rlPlayVideo;
    private TextView textViewTimeCreate, textViewTittle;
    private RecyclerView recyclerView;
    private WebView webView;
    private TextDownloadAdapter adapter;
    private Activity mActivity;
    /**
     * Static, so it is shared by every instance and holds whichever post was passed to the latest
     * newInstance call; initData, the video click and onItemClick all read it.
     */
    private static DataPost dataPost;
    private ImageView imageViewPlay, imageViewThumbnail;
    private boolean isVideo;
    private Dialog dialog;
    private ProgressDialog progressDownload;
    private List<String> listFileId, listFileName;
    MediaPlayer mp;
    /**
     * isShowPlay tracks whether the play/pause overlay is on screen and isPlay whether the video
     * is playing; both start true because the dialog opens with the overlay shown and playback
     * starts once the video is prepared.
     */
    boolean isShowPlay = true, isPlay = true;
    /**
     * Playback offset in milliseconds, saved on pause and used to seek on resume; the completion
     * listener sets it back to 0.
     */
    int position = 0;
    public static FragmentPostDetail newInstance(DataPost dataPostChannel) {

        // The post is kept in the static field rather than in fragment arguments; the returned
        // fragment reads it when its view is created.
        dataPost = dataPostChannel;
        return new FragmentPostDetail();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attachment downloads get 30-second read and connect timeouts.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();
        PRDownloader.initialize(getActivity().getApplicationContext(), config);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_detail, container, false);
        // Stored before initData runs, because initData uses it for the layout manager, the
        // resources and Glide.
        mActivity = getActivity();
        initView(view);
        initData(dataPost);
        initListener();
        return view;
    }

    private void initListener() {
        rlPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isVideo is set only in initData, so a click on a thumbnail that is not a video
                // does nothing; the thumbnail URL itself is used as the video path.
                if (isVideo) {
                    showDialogVideo(mActivity, dataPost.getFileThumbnailUrl());
                }
            }
        });

    }

    private void initData(DataPost dataPost) {
        listFileName = new ArrayList<>();
        if (dataPost.getLstFileAttachName() != null) {
            // Attachment names arrive as one comma-separated string: "a.pdf,b.doc" gives two rows,
            // a string without a comma gives one row, and null leaves the list empty.
            if (dataPost.getLstFileAttachName().contains(",")) {
                String[] listFile = dataPost.getLstFileAttachName().split(",");
                listFileName.addAll(Arrays.asList(listFile));
            } else {
                listFileName.add(dataPost.getLstFileAttachName());
            }
        }
        if (dataPost.getFileThumbnailType() != null) {
            Log.d("Thumbnail url: ", dataPost.getFileThumbnailUrl() + "");
        }
        // The fragment is passed as the row click listener, so a tap on a row calls onItemClick
        // with that row's index in listFileName.
        adapter = new TextDownloadAdapter(listFileName, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        textViewTimeCreate.setText(dataPost.getCreateTime());
        textViewTittle.setText(dataPost.getDocumentTitle());
        if (dataPost.getFileThumbnailType() != null) {
            // contains is a substring test, so any type that includes the video_extension string
            // counts as video; when the type is null, isVideo stays false and the play icon keeps
            // its layout visibility.
            if (dataPost.getFileThumbnailType().contains(mActivity.getResources().getString(R.string.video_extension))
            ) {
                isVideo = true;
                imageViewPlay.setVisibility(View.VISIBLE);
            } else {
                imageViewPlay.setVisibility(View.GONE);
            }
        }
        webView.loadData(dataPost.getContentHtml(), "text/html", "UTF-8");
        if (dataPost.getFileThumbnailUrl() != null) {
            // frame(0) asks Glide for the frame at time 0, so a video URL yields its first frame
            // as the thumbnail; after the center crop the corners are rounded by 10 pixels.
            RequestOptions options = new RequestOptions().frame(0);
            options = options.transform(new CenterCrop(), new RoundedCorners(10));
            Glide.with(mActivity)
                    .load(dataPost.getFileThumbnailUrl())
                    .apply(options)
                    .into(imageViewThumbnail);
        } else {
            // Without a thumbnail URL the whole play area is hidden, so the video dialog cannot be
            // opened.
            rlPlayVideo.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        rlPlayVideo = view.findViewById(R.id.rl_play_video);
        imageViewPlay = view.findViewById(R.id.image_view_play);
        imageViewThumbnail = view.findViewById(R.id.image_thumbnail);
        textViewTittle = view.findViewById(R.id.text_view_tittle);
        textViewTimeCreate = view.findViewById(R.id.text_view_time);
        webView = view.findViewById(R.id.web_view_content);
        recyclerView = view.findViewById(R.id.recycler_download);
    }

    private void showDialogVideo(Activity mActivity, String thumbnail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_video_view, null);
        VideoView videoView;
         // Starting player only; onPrepared replaces it with the VideoView's own player, which the
         // pause, seek and timing code then drives.
         mp = new MediaPlayer();
        ImageView imageViewClose, imageViewPlayPause;
        SeekBar seekBar;
        TextView textViewTime;

        builder.setView(view);
        imageViewClose = view.findViewById(R.id.image_close);
        imageViewPlayPause = view.findViewById(R.id.image_play_pause);
        videoView = view.findViewById(R.id.video_view);
        seekBar = view.findViewById(R.id.seekbar);
        textViewTime = view.findViewById(R.id.text_time_video);
        //vieo view start
        MediaController mediaController = new MediaController(mActivity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(thumbnail);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                 // The earlier player is released only when it is a different object from the
                 // prepared one, so the player about to be used is never released here.
                 if (mp != null && mp != mediaPlayer) {
                     mp.release();
                 }
                 mp = mediaPlayer;
                // The label starts at 00:00 and shows the total length taken from the prepared
                // player's duration.
                textViewTime.setText("00:00" + " / " + getTotalTime(mp));
                videoView.start();
            }
        });
        //video view stop

        //cho cho show play button 3s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides the overlay 3 seconds after the dialog opens.
                imageViewPlayPause.setVisibility(View.GONE);
                isShowPlay = false;
            }
        }, 3000);
        // cho click imageview play
        imageViewPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap shows the overlay at once and schedules another hide 3 seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageViewPlayPause.setVisibility(View.GONE);
                        isShowPlay = false;
                    }
                }, 3000);
                imageViewPlayPause.setVisibility(View.VISIBLE);
                isShowPlay = true;
                // Pausing saves the VideoView position and resuming starts and then seeks back to
                // it: a pause at 42000 ms resumes at 42000 ms, while after completion position is
                // 0, so playback restarts from the beginning.
                if (isPlay) {
                    position = videoView.getCurrentPosition();
                    mp.pause();
                    imageViewPlayPause.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_play_button));
                    isPlay = false;
                } else {
                    mp.start();
                    mp.seekTo(position);
                    imageViewPlayPause.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_pause));
                    isPlay = true;
                }
            }
        });
        //cho click video View

        Handler handler = new Handler();
        // Shared auto-hide task for the seek bar and overlay; the video click posts it when
        // showing the controls and removes it when hiding them by hand, so a manual hide is not
        // followed by a pending timer.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                seekBar.setVisibility(View.GONE);
                imageViewPlayPause.setVisibility(View.GONE);
                isShowPlay = false;
            }
        };
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isShowPlay) {
                    seekBar.setVisibility(View.GONE);
                    imageViewPlayPause.setVisibility(View.GONE);
                    isShowPlay = false;
                    handler.removeCallbacks(runnable);
                } else {
                    seekBar.setVisibility(View.VISIBLE);
                    imageViewPlayPause.setVisibility(View.VISIBLE);
                    isShowPlay = true;
                    handler.postDelayed(runnable, 3000);

                }
            }
        });
        //het ham click video
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reset so that the next play tap starts from the beginning.
                position = 0;
                mp.pause();
                imageViewPlayPause.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_play_button));
                isPlay = false;
            }
        });
        // seekbar click
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The max is reset to the duration on each change so that progress values, which
                // are positions in milliseconds, fit the bar; a 90000 ms video gives a max of
                // 90000.
                seekBar.setMax(mp.getDuration());
                textViewTime.setText(getCurrentTime(mp) + " / " + getTotalTime(mp));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the user releases the thumb, not on every step of a drag.
                mp.seekTo(seekBar.getProgress());
            }
        });

        // refresh seek bar and time label every second
        final Handler mHandler = new Handler();
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // Reposts itself every second; if any call throws, the catch skips the repost and
                // the refresh loop stops.
                try {
                    seekBar.setProgress(mp.getCurrentPosition());
                    textViewTime.setText(getCurrentTime(mp) + " / " + getTotalTime(mp));
                    mHandler.postDelayed(this, 1000);
                } catch (Exception e) {
                }
            }
        };
        // The first refresh runs 100 ms after the dialog is built.
        mHandler.postDelayed(mRunnable, 100);


        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing dismisses the dialog, releases the player and removes both pending
                // handler tasks so no callback touches the closed dialog's views.
                dialog.dismiss();
                if(mp!=null){
                    mp.release();
                }
                if(handler!=null){
                    handler.removeCallbacks(runnable);
                }
                if(mHandler!=null){
                    mHandler.removeCallbacks(mRunnable);
                }

            }
        });

        // Kept in the field so that the close button and onStop can dismiss it.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Compares canonical paths, which resolve ".." segments, so a name such as "../x" resolves
     * outside the folder and gives false. The trailing separator stops a sibling such as
     * "mDealer2/x" from matching "mDealer", and a path that cannot be resolved also gives false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private String getCurrentTime(MediaPlayer mp) {
        return convertMillieToHMmSs(mp.getCurrentPosition());
    }

    private String getTotalTime(MediaPlayer mp) {
        return convertMillieToHMmSs(mp.getDuration());
    }

    /**
     * Converts milliseconds to "mm:ss", or "hh:mm:ss" from one hour upward: 65000 ms gives "01:05"
     * and 3725000 ms gives 3725 s, which is "01:02:05". The hour count wraps at 24.
     */
    private String convertMillieToHMmSs(long millie) {
        long seconds = (millie / 1000);
        long second = seconds % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60)) % 24;
        if (hour > 0)
            return String.format("%02d:%02d:%02d", hour, minute, second);
        else
            return String.format("%02d:%02d", minute, second);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sets the activity's static isBack and isAuto flags each time this fragment stops.
        SupportChannelActivity.isBack = true;
        SupportChannelActivity.isAuto = false;
        // Dismisses the video dialog if one was ever opened.
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onItemClick(int position) {
        // Neither the back key nor an outside touch closes this dialog, so it stays up until the
        // download completes or fails.
        progressDownload = new ProgressDialog(mActivity);
        progressDownload.setCanceledOnTouchOutside(false);
        progressDownload.setCancelable(false);
        progressDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDownload.setMessage(mActivity.getResources().getString(R.string.loading));
        progressDownload.show();
        listFileId = new ArrayList<>();
        if (dataPost.getLstFileAttachId().contains(",")) {
            String[] listFile = dataPost.getLstFileAttachId().split(",");
            listFileId.addAll(Arrays.asList(listFile));
        } else {
            listFileId.add(dataPost.getLstFileAttachId());
        }
        String name = listFileName.get(position);
        // The base URL comes from the "mdealer.files" system property, or the built-in default
        // when it is unset, followed by the attachment name at the tapped position.
        String url = System.getProperty("mdealer.files", "http://files.example/api/files/") + listFileName.get(position);
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mDealer";
        // Stops a name with path segments from placing the file outside the mDealer folder; in
        // that case the progress dialog closes and nothing is downloaded.
        if (!isInsideFolder(new File(dirPath), new File(dirPath, name))) {
            progressDownload.dismiss();
            return;
        }
        PRDownloader.download(url, dirPath, name)
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Byte counts are cast to int for the progress dialog, and the max is set
                        // on every update because the total size is known only from these progress
                        // reports.
                        int totalByte = (int) progress.totalBytes;
                        progressDownload.setMax(totalByte);
                        int currentByte = (int) progress.currentBytes;
                        progressDownload.setProgress(currentByte);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // On either outcome a toast is shown and the progress dialog is closed.
                        Toast.makeText(mActivity, R.string.download_success, Toast.LENGTH_SHORT).show();
                        progressDownload.dismiss();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(mActivity, R.string.error_call_webservice, Toast.LENGTH_SHORT).show();
                        progressDownload.dismiss();
                    }
                });
    }
}
