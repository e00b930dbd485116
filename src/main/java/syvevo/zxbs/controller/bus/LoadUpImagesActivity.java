/*
 * Lets the user collect pictures for a station, view them full screen, delete them, and upload
 * them with a text description in one request. The grid is backed by `pictures`, whose last entry
 * is always the "+" placeholder. Tapping the placeholder requests read-storage permission and then
 * opens the gallery picker. `handlePickResult` swaps the placeholder for the decoded picture and
 * appends a fresh one. The full-image dialog and deletion work on `selectedPictures`, a copy of
 * `pictures` without the placeholder that `syncSelectedPictures` rebuilds before each dialog
 * opens. The listeners are static nested classes that call back into the activity through a host
 * reference.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.view.CustomProgressDialog;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.AreaListAdapter;
import syvevo.zxbs.beans.PictureBean;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.network.ImageUploadRequest;
import syvevo.zxbs.utils.BitmapUtils;
import syvevo.zxbs.utils.ConfirmDialog;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.view.MyGridView;
import syvevo.zxbs.view.TitleBarView;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadUpImagesActivity extends BaseActivity {
    EditText stationContent;
    private MyGridView gridView;
    /**
     * Grid data shared with the grid adapter. The ADD placeholder is kept as the last element, so
     * real pictures occupy indices 0 to size-2 and the size is one more than the picture count.
     */
    List<PictureBean> pictures;
    AreaListAdapter<PictureBean> adapter;
    private TitleBarView titleBar;
    private TextView submitButton;
    /**
     * Dismissed at the end of `handlePickResult`, but only when it is non-null and currently
     * showing.
     */
    CustomProgressDialog loadingDialog;

    /**
     * Read from the "selectBean" extra in `onCreate`. Its `getA1` value becomes a path segment of
     * the upload URL, so uploading needs it to be present.
     */
    StationBean station;
    /**
     * The request codes are instance fields that the nested listener classes read through their
     * host reference. `onActivityResult` passes them on to `handlePickResult`, which picks a
     * branch by them.
     */
    private final int REQUEST_CODE_GALLERY = 2;
    private final int REQUEST_CODE_CAMERA = 1;
    private final String MIME_TYPE_IMAGE = "image/*";
    private final int REQUEST_CODE_PERMISSION = 3;
    /**
     * Kept between `requestPermission` and `onRequestPermissionsResult`, so the result handler can
     * resume the pick once the user grants access.
     */
    private StoragePermissionCallback permissionCallback;
    /**
     * Pictures without the trailing placeholder. The full-image pager adapter holds this same
     * list, so removals made here change what the pager shows.
     */
    List<PictureBean> selectedPictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_up_images);
        // A translucent status bar lets content draw under it. `applyStatusBarMargin` pushes the
        // title bar down on the same API levels to compensate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        station = (StationBean) getIntent().getSerializableExtra("selectBean");

        // Views must be found before `initPictureGrid` sets the grid adapter and before
        // `bindListeners` attaches listeners to them.
        initViews();
        initPictureGrid();
        bindListeners();
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(new PictureItemClickListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));
        titleBar.setOnComeBackClickListener(new TitleBarBackListener(this));
    }

    /**
     * 上传照片
     */
    final void uploadPictures() {
        ImageUploadRequest iq = new ImageUploadRequest();
        Map<String, String> params = new HashMap<>(); // 文本参数
        params.put("desc", stationContent.getText().toString());
        Map<String, Bitmap> bitmap = new HashMap<>(); // 文件参数
        // The loop stops at the first ADD entry, which is the trailing placeholder, so only real
        // pictures are sent.
        for (PictureBean picture : pictures) {
            if (picture.getPictureType() == PictureBean.PictureType.ADD) {
                break;
            }
            //获取文件名称 xxx.jpg
            String filePath = picture.getPath();
            // Keys each bitmap by the last path segment; for example "/storage/DCIM/a.jpg" gives
            // "a.jpg". Two pictures with the same file name leave only the later one in the map.
            String[] fileNames = filePath.split("/");
            String fileName = fileNames[fileNames.length - 1];
            bitmap.put(fileName, picture.getmBitmap());
        }
        iq.prepare(1, IApplication.SERVER_URL + "/app_lineInfo/stations/" + station.getA1() + "/images", params, bitmap);
        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(context);
        // The back key can cancel the progress dialog, but a tap outside it cannot.
        customProgressDialog.setCanceledOnTouchOutside(false);
        customProgressDialog.setCancelable(true);
        customProgressDialog.show();
        iq.start(new UploadCallback(this, customProgressDialog));
    }

    /**
     * 显示大图
     */
    private void showFullImage(PictureBean pb) {
        final Dialog dialog = new Dialog(this, R.style.Dialog_guide_full_animate);
        View view0 = LayoutInflater.from(this).inflate(R.layout.full_image_layout, null);
        final ViewPager viewPager = (ViewPager) view0.findViewById(R.id.vp_image);
        final TextView tvDescribe = (TextView) view0.findViewById(R.id.tv_describe);
        final TextView tvIndex = (TextView) view0.findViewById(R.id.tv_current_index);
        final ImageView ivDelete = (ImageView) view0.findViewById(R.id.iv_image_del);
        ImageView ivClose = (ImageView) view0.findViewById(R.id.iv_image_close);
        // Rebuilt before `indexOf` runs, so the tapped picture is found at its current grid
        // position even after earlier adds or deletes.
        syncSelectedPictures();
        tvIndex.setText(selectedPictures.indexOf(pb) + 1 + "/" + selectedPictures.size());
        viewPager.setAdapter(new MyPagerAdapter(selectedPictures));
        viewPager.setCurrentItem(selectedPictures.indexOf(pb));
        dialog.setContentView(view0);
        dialog.setCancelable(true);
        dialog.show();
        //关闭
        ivClose.setOnClickListener(new FullImageCloseListener(this, dialog));
        //删除
        ivDelete.setOnClickListener(new FullImageDeleteListener(this, dialog,
                viewPager, tvDescribe, tvIndex));
        //图片滑动切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The size is read again on every page change, so the label stays correct after a
                // deletion has shrunk the list.
                tvIndex.setText(position + 1 + "/" + selectedPictures.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds one ImageView per picture as pages are needed. It holds the caller's list rather than
     * a copy, so after that list changes the pager has to be given a new adapter, as
     * `deletePicture` does.
     */
    private class MyPagerAdapter extends android.support.v4.view.PagerAdapter {

        private List<PictureBean> pictures;

        public MyPagerAdapter(List<PictureBean> pictures) {
            this.pictures = pictures;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is the ImageView itself, which is why `isViewFromObject` compares
            // by identity.
            container.removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            iv.setImageBitmap(pictures.get(position).getmBitmap());
            // `FIT_XY` stretches the bitmap to fill the page, so the picture's aspect ratio is not
            // kept.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(iv);
            return iv;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


    /**
     * 显示删除图片对话框
     *
     * @param mDialog
     * @param viewPager
     * @param tvDescribe
     * @param tvIndex
     */
    private void showDeleteConfirm(final Dialog mDialog, final ViewPager viewPager,
                                   final TextView tvDescribe, final TextView tvIndex) {
        // `DeleteConfirmListener` performs the deletion and dismisses this dialog;
        // `DeleteCancelListener` only dismisses it.
        final ConfirmDialog dialog = new ConfirmDialog(context, null, "", "", "");
        dialog.setConfirmListener(new DeleteConfirmListener(this, mDialog, viewPager,
                tvDescribe, tvIndex, dialog));
        dialog.setCancelClickListener(new DeleteCancelListener(this, dialog));
        dialog.show();
    }

    /**
     * 删除图片
     *
     * @param mDialog
     * @param viewPager
     * @param tvDescribe
     * @param tvIndex
     */
    final void deletePicture(final Dialog mDialog, final ViewPager viewPager,
                             final TextView tvDescribe, final TextView tvIndex) {
        // Only one picture is left, so removing it leaves only the placeholder. The full-image
        // dialog is closed and submit is disabled, because nothing remains to upload.
        if (selectedPictures.size() == 1) {
            pictures.remove(selectedPictures.get(0));
            adapter.notifyDataSetChanged();
            selectedPictures.clear();
            mDialog.dismiss();
            submitButton.setEnabled(false);
        } else {
            // The current pager page indexes `selectedPictures` directly, because the pager
            // adapter was built over that list.
            final int currentPosi = viewPager.getCurrentItem();
            pictures.remove(selectedPictures.get(currentPosi));
            adapter.notifyDataSetChanged();
            selectedPictures.remove(currentPosi);
            // After removal a fresh adapter is set and the label restarts at 1. For example,
            // viewing picture 2 of 3 and deleting it gives "1/2".
            tvIndex.setText("1" + "/" + selectedPictures.size());
            viewPager.setAdapter(new MyPagerAdapter(selectedPictures));
        }
    }

    private void syncSelectedPictures() {
        selectedPictures.clear();
        // Stops one short of the end to leave out the placeholder. With only the placeholder
        // present, the loop does not run and the list stays empty.
        for (int i = 0; i < pictures.size() - 1; i++) {
            selectedPictures.add(pictures.get(i));
        }
    }

    /**
     * 请求读取存储权限
     */
    final void requestStoragePermission() {
        // Once the permission is granted, `StoragePermissionCallback` opens the gallery picker.
        this.requestPermission(new StoragePermissionCallback(this), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * 请求运行时权限：都已有时直接回调，否则在 onRequestPermissionsResult 中回调
     */
    private void requestPermission(StoragePermissionCallback callback, String[] permissions) {
        // Stored before the check so that `onRequestPermissionsResult` can call it later if the
        // system has to ask.
        permissionCallback = callback;
        for (String permission : permissions) {
            // The first missing permission triggers one system request for the whole array, and
            // the method returns. The callback then waits for `onRequestPermissionsResult`; if
            // every permission is already held, it runs at once.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
                return;
            }
        }
        callback.onGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. A denial or an empty result array leaves the
        // callback uncalled, so no picker opens.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    /**
     * 显示图片选择器
     */
    private void startPickerForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    private void initPictureGrid() {
        // The placeholder is added before the adapter is created, so the grid starts with the "+"
        // cell alone.
        pictures = new ArrayList<>();
        addAddPlaceholder();
        adapter = new PictureGridAdapter(this, context,
                R.layout.picture_item_layout, pictures);
        gridView.setAdapter(adapter);
    }

    private void addAddPlaceholder() {
        // The "+" icon is decoded again for every new placeholder.
        Bitmap bpIcon = BitmapFactory.decodeResource(getResources(), R.drawable.iv_picture_add);

        PictureBean pb = new PictureBean();
        pb.setmBitmap(bpIcon);
        pb.setPictureType(PictureBean.PictureType.ADD);
        pictures.add(pb);
    }

    private void initViews() {
        gridView = (MyGridView) findViewById(R.id.mgv_pictures);
        stationContent = (EditText) findViewById(R.id.et_station_content);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        stationContent.setCursorVisible(false);
        stationContent.setOnClickListener(new StationContentClickListener(this));
        stationContent.addTextChangedListener(new StationContentTextWatcher(this));
        initTitleBar();
    }

    private void initTitleBar() {
        //标题栏
        titleBar = (TitleBarView) findViewById(R.id.tbv_bar);
        applyStatusBarMargin(titleBar);
        titleBar.setTitles("", null);
        titleBar.applyStyle();
    }

    private void applyStatusBarMargin(TitleBarView titleBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The cast requires the title bar's parent to be a RelativeLayout. The top margin
            // equals the status bar height, so the bar sits below the translucent status bar.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            params.topMargin = ScreenUtils.getStatusBarHeight(context);
            titleBar.setLayoutParams(params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored and leave the grid unchanged.
        if (Activity.RESULT_OK == resultCode) {
            handlePickResult(data, requestCode);
        }
    }

    private void handlePickResult(Intent data, int requestCode) {
        Bitmap bitmap = null;
        Uri uri = null;
        // Camera branch: needs mounted external storage and reads the picture from the capture
        // file. `uri` stays null, so the stored path becomes the capture path.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                return;
            }
            bitmap = BitmapUtils.loadBitmap(BitmapUtils.getCaptureFile());
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            // Gallery branch: prefers the returned content URI. Without one, the bitmap in the
            // "data" extra is inserted into the media store to obtain a URI.
            uri = data == null ? null : data.getData();
            Bundle extras = data == null ? null : data.getExtras();
            Bitmap newBitmap = null;
            if (extras != null) {
                newBitmap = (Bitmap) extras.get("data");
            }
            if (uri == null) {
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), newBitmap, null, null);
                // A null path from the media store insert ends handling with a toast, and no
                // picture is added.
                if (path == null) {
                    ToastUtil.doToast(context, "");
                    return;
                } else {
                    uri = Uri.parse(path);
                }
            }
            // Decoding failures are logged and then handled like a null bitmap in the check below.
            try {
                bitmap = BitmapUtils.decodeUri(context, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                ToastUtil.doToast(context, "");
                return;
            }
            // Rotates by the orientation read for the URI. If reading it throws `IOException`, the
            // unrotated bitmap is still added after the toast.
            try {
                int bitmapDegree = BitmapUtils.readPictureDegree(context, uri);
                bitmap = BitmapUtils.rotateBitmap(bitmap, bitmapDegree);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.doToast(context, "");
            }
        }
        if (bitmap != null) {
            PictureBean pb = new PictureBean();
            pb.setPictureType(PictureBean.PictureType.PICTURE);
            pb.setmBitmap(bitmap);
            pb.setPath(uri == null ? BitmapUtils.getCapturePath() : BitmapUtils.getPathFromUri(context, uri));
            // Replaces the placeholder in the last slot with the new picture, then appends a new
            // placeholder so it stays last; for example [+] becomes [p1, +].
            pictures.set(pictures.size() - 1, pb);
            addAddPlaceholder();
            adapter.notifyDataSetChanged();
            // Enabled here because at least one real picture now exists.
            submitButton.setEnabled(true);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // 点图片：“+”选图，其他看大图
    static class PictureItemClickListener implements AdapterView.OnItemClickListener {
        private final LoadUpImagesActivity host;

        PictureItemClickListener(LoadUpImagesActivity host) {
            this.host = host;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes `pictures` directly, because the grid adapter was built over
            // the same list.
            PictureBean pb = host.pictures.get(position);
            if (pb.getPictureType() == PictureBean.PictureType.ADD) {
                host.requestStoragePermission();
            } else {
                host.showFullImage(pb);
            }
        }
    }

    static class SubmitClickListener implements View.OnClickListener {
        private final LoadUpImagesActivity host;

        SubmitClickListener(LoadUpImagesActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.uploadPictures();
        }
    }

    static class TitleBarBackListener implements TitleBarView.OnComeBackClickListener {
        private final LoadUpImagesActivity host;

        TitleBarBackListener(LoadUpImagesActivity host) {
            this.host = host;
        }

        @Override
        public void onComeBackClick() {
            host.finish();
        }
    }

    // 上传结果：成功后关闭页面
    static class UploadCallback implements ImageUploadRequest.Callback {
        private final LoadUpImagesActivity host;
        private final CustomProgressDialog progressDialog;

        UploadCallback(LoadUpImagesActivity host, CustomProgressDialog progressDialog) {
            this.host = host;
            this.progressDialog = progressDialog;
        }

        @Override
        public void onResult(boolean success, String response) {
            progressDialog.dismiss();
            // On failure the activity stays open with its pictures, so tapping submit again
            // resends all of them.
            if (success) {
                ToastUtil.doToast(host, host.getString(R.string.upload_success));
                host.finish();
            } else {
                ToastUtil.doToast(host, host.getString(R.string.upload_fail));
            }
        }
    }

    static class FullImageCloseListener implements View.OnClickListener {
        private final LoadUpImagesActivity host;
        private final Dialog dialog;

        FullImageCloseListener(LoadUpImagesActivity host, Dialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    static class FullImageDeleteListener implements View.OnClickListener {
        private final LoadUpImagesActivity host;
        private final Dialog dialog;
        private final ViewPager viewPager;
        private final TextView tvDescribe;
        private final TextView tvIndex;

        FullImageDeleteListener(LoadUpImagesActivity host, Dialog dialog, ViewPager viewPager,
                                TextView tvDescribe, TextView tvIndex) {
            this.host = host;
            this.dialog = dialog;
            this.viewPager = viewPager;
            this.tvDescribe = tvDescribe;
            this.tvIndex = tvIndex;
        }

        @Override
        public void onClick(View v) {
            host.showDeleteConfirm(dialog, viewPager, tvDescribe, tvIndex);
        }
    }

    static class DeleteConfirmListener implements DialogUtil.DialogSubmitInterface {
        private final LoadUpImagesActivity host;
        private final Dialog dialog;
        private final ViewPager viewPager;
        private final TextView tvDescribe;
        private final TextView tvIndex;
        private final ConfirmDialog confirm;

        DeleteConfirmListener(LoadUpImagesActivity host, Dialog dialog, ViewPager viewPager,
                              TextView tvDescribe, TextView tvIndex, ConfirmDialog confirm) {
            this.host = host;
            this.dialog = dialog;
            this.viewPager = viewPager;
            this.tvDescribe = tvDescribe;
            this.tvIndex = tvIndex;
            this.confirm = confirm;
        }

        @Override
        public void dialogSubmitCallback() {
            host.deletePicture(dialog, viewPager, tvDescribe, tvIndex);
            confirm.dismiss();
        }
    }

    static class DeleteCancelListener implements DialogUtil.DialogCancelInterface {
        private final LoadUpImagesActivity host;
        private final ConfirmDialog confirm;

        DeleteCancelListener(LoadUpImagesActivity host, ConfirmDialog confirm) {
            this.host = host;
            this.confirm = confirm;
        }

        @Override
        public void dialogCancelCallback() {
            confirm.dismiss();
        }
    }

    // 有读存储权限后打开相册
    static class StoragePermissionCallback {
        private final LoadUpImagesActivity host;

        StoragePermissionCallback(LoadUpImagesActivity host) {
            this.host = host;
        }

        /**
         * Picks with an image MIME filter under the gallery request code. The result comes back
         * through `onActivityResult` into the gallery branch of `handlePickResult`.
         */
        void onGranted() {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(host.MIME_TYPE_IMAGE);
            host.startPickerForResult(intent, host.REQUEST_CODE_GALLERY);
        }
    }

    static class StationContentClickListener implements View.OnClickListener {
        private final LoadUpImagesActivity host;

        StationContentClickListener(LoadUpImagesActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // `initViews` hides the cursor at start; a tap or any typing shows it again.
            host.stationContent.setCursorVisible(true);
        }
    }

    // 输入描述时光标可见；有图片才可提交
    static class StationContentTextWatcher implements TextWatcher {
        private final LoadUpImagesActivity host;

        StationContentTextWatcher(LoadUpImagesActivity host) {
            this.host = host;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            host.stationContent.setCursorVisible(true);
            // A size above 1 means at least one real picture besides the placeholder. Every text
            // change re-applies this rule.
            host.submitButton.setEnabled(host.pictures != null && host.pictures.size() > 1);
        }
    }

    // 图片格子：最后一格是“+”
    static class PictureGridAdapter extends AreaListAdapter<PictureBean> {
        private final LoadUpImagesActivity host;

        PictureGridAdapter(LoadUpImagesActivity host, android.content.Context context, int layoutRes,
                           List<PictureBean> list) {
            super(context, layoutRes, list);
            this.host = host;
        }

        @Override
        protected void bindView(View convertView, PictureBean item, int position) {
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_picture);
            // The placeholder and real pictures both render through their bitmap, so the "+" cell
            // needs no separate case.
            iv.setImageBitmap(item.getmBitmap());
        }
    }
}
