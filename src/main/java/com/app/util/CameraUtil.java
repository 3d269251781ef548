/*
 * Lets a script layer take a photo, pick a gallery image or crop a file, then hands back a JSON
 * result through JsBridge with code 1 and imgFile on success, 0 on cancel and -1 on failure.
 * openCamera, openGallery and cropImage each start a system activity. onActivityResult sends the
 * outcome to handleCameraResult, handleGalleryResult or handleCropResult. When crop options are
 * passed, the camera and gallery handlers chain into a crop through doCropImage, and the crop
 * handler may recompress the output. All of these methods share instance fields for paths, URIs,
 * crop size and compression, so only one flow should run at a time.
 */
package com.app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.cocos.game.AppActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.JsBridge;


import lifecycle.ActivityHooks;
import sdk.RequestCodes;

/**
 * The lifecycle hooks matter here: init supplies the activity, and onActivityResult is the only
 * entry point for outcomes of the activities launched below.
 */
public class CameraUtil implements ActivityHooks.LifecycleListener {
    private static final String TAG = "Zentrix";

    /**
     * Set only by init, and only when the context is an AppActivity. Every launch, FileProvider
     * lookup and file creation goes through it.
     */
    private AppActivity activity;

    // 拍照相关
    private Uri captureUri = null;
    /**
     * Absolute path of the file the camera was told to write to. handleCameraResult checks that
     * this file exists to decide between success and failure.
     */
    private String capturePath = null;

    // 裁剪相关
    private Uri outputUri = null;
    /**
     * Output file of the current crop. When compression is enabled, compressImage overwrites this
     * file in place.
     */
    private String cropPath = null;
    /**
     * Set just before doCropImage runs. deleteTempSourceImage clears it together with
     * tempSourcePath after every crop result or crop cancel.
     */
    private Uri sourceUri = null; // 裁剪源文件 URI
    private String tempSourcePath = null; // 临时源文件路径（相册选择后复制到 App 目录的文件）

    // 压缩参数
    private int quality = -1; // 压缩质量 0-100
    /**
     * A value of -1 or less turns off the size cap. handleCropResult calls compressImage only when
     * quality >= 0 or maxSizeKB > 0.
     */
    private int maxSizeKB = -1; // 压缩到指定大小（KB）

    // 标记是否需要裁剪/压缩
    private boolean needCropAfterCamera = false;
    /**
     * Like needCropAfterCamera, this is a one-shot flag: it is cleared as soon as its result
     * handler starts a crop.
     */
    private boolean needCropAfterGallery = false;
    /**
     * Zero in either dimension leaves the crop free-form, because the aspect and output extras are
     * sent only when both values are positive.
     */
    private int cropWidth = 0;
    private int cropHeight = 0;

    // 标记当前流程来源（用于回调正确的结果）
    private boolean fromCamera = false; // true=来自拍照裁剪, false=来自相册裁剪
    /**
     * Together with fromCamera, this picks the callback that gets the crop outcome:
     * onCameraResult, onGalleryResult, or onCropResult when autoCrop is false.
     */
    private boolean autoCrop = false; // true=openCamera/openGallery自动裁剪, false=独立调用cropImage

    /**
     * 打开系统相机拍照
     */
    public void openCamera(String param) {
        // The param string carries the crop and compression settings. Any non-empty JSON object
        // makes the photo go through a crop before it is reported.
        try {
            // 解析裁剪和压缩参数
            needCropAfterCamera = parseCropAndCompressParams(param);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // 创建临时文件用于存储照片
            File photoFile = createImageFile();
            // A null file means createImageFile failed. In that case the camera is not launched
            // and -1 is reported right away.
            if (photoFile != null) {
                capturePath = photoFile.getAbsolutePath();

                // Android 7.0+ 必须使用 FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // FileProvider.getUriForFile throws if this authority or the file's directory
                    // is not configured for the provider. The catch below turns that into a -1
                    // result.
                    String authority = activity.getPackageName() + ".fileprovider";
                    captureUri = FileProvider.getUriForFile(activity, authority, photoFile);
                    // 将 URI 添加到 Intent 的 ClipData
                    intent.setClipData(ClipData.newRawUri("", captureUri));
                    // These grant flags let the receiving camera app write into the content URI,
                    // both through the data URI and through the ClipData set above.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // 华为设备：显式授权给所有可处理拍照Intent的App
                    if (isHuaweiDevice()) {
                        // For devices whose manufacturer string matches the check in
                        // isHuaweiDevice, every activity that resolves the intent also gets an
                        // explicit read/write grant.
                        grantUriPermissionToResolvedActivities(intent, captureUri);
                    }
                } else {
                    // Below API 24 a plain file URI is passed, so no permission grant is needed.
                    captureUri = Uri.fromFile(photoFile);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                // The outcome comes back asynchronously through onActivityResult under
                // RequestCodes.CAMERA.
                activity.startActivityForResult(intent, RequestCodes.CAMERA);
                Log.d(TAG, "openCamera: " + capturePath
                        + ", needCrop: " + needCropAfterCamera
                        + ", device: " + Build.MANUFACTURER + " " + Build.MODEL
                        + ", SDK: " + Build.VERSION.SDK_INT);
            } else {
                // Failure is reported on the same camera callback that a success would use.
                JsBridge.onCameraResult(createResultJson(-1, null));
            }
        } catch (Exception e) {
            Log.e(TAG, "openCamera error: " + e.getMessage());
            JsBridge.onCameraResult(createResultJson(-1, null));
        }
    }

    /**
     * 打开系统相册
     */
    public void openGallery(String param) {
        // Parse errors inside parseCropAndCompressParams are swallowed and return false. A
        // malformed param therefore gives a plain pick with no crop, not an error.
        try {
            // 解析裁剪和压缩参数
            needCropAfterGallery = parseCropAndCompressParams(param);

            // With ACTION_PICK the selected content URI arrives in data.getData(), which
            // handleGalleryResult reads.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(intent, RequestCodes.GALLERY);
            Log.d(TAG, "openGallery, needCrop: " + needCropAfterGallery);
        } catch (Exception e) {
            Log.e(TAG, "openGallery error: " + e.getMessage());
            JsBridge.onGalleryResult(createResultJson(-1, null));
        }
    }

    /**
     * 调用系统裁剪功能（独立调用）
     *
     * @param paramJson JSON格式参数: { "imagePath": "xxx", "width": 200, "height": 200,
     *                  "quality": 80, "maxSizeKB": 102400 }
     */
    public void cropImage(String paramJson) {
        try {
            // Clearing autoCrop sends the crop outcome to onCropResult, not to the camera or
            // gallery callbacks.
            autoCrop = false; // 独立调用，非自动裁剪流程
            JsonObject root = JsonParser.parseString(paramJson).getAsJsonObject();

            // A missing imagePath key makes get() return null. The NullPointerException that
            // follows is caught below and reported as -1.
            String imagePath = root.get("imagePath").getAsString();
            cropWidth = root.has("width") ? root.get("width").getAsInt() : 0;
            cropHeight = root.has("height") ? root.get("height").getAsInt() : 0;
            // Quality is reset here so a value left from an earlier call does not carry over.
            // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
            quality = -1;
            if (root.has("quality")) {
                quality = root.get("quality").getAsInt();
                if (quality < 0)
                    quality = 0;
                if (quality > 100)
                    quality = 100;
            }
            // Without the key, maxSizeKB becomes -1, which disables size-targeted compression.
            maxSizeKB = root.has("maxSizeKB") ? root.get("maxSizeKB").getAsInt() : -1;

            File sourceFile = new File(imagePath);
            if (!sourceFile.exists()) {
                Log.e(TAG, "cropImage: source file not exists");
                JsBridge.onCropResult(createResultJson(-1, null));
                return;
            }

            // 创建输出文件
            File outputFile = createImageFile();
            if (outputFile == null) {
                JsBridge.onCropResult(createResultJson(-1, null));
                return;
            }
            // handleCropResult looks for this path later to decide between success and failure.
            cropPath = outputFile.getAbsolutePath();

            // 获取源文件 URI
            Uri sourceUriLocal;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = activity.getPackageName() + ".fileprovider";
                // The source file must lie inside a directory the FileProvider is configured to
                // serve. Otherwise getUriForFile throws and the crop callback gets -1.
                sourceUriLocal = FileProvider.getUriForFile(activity, authority, sourceFile);
            } else {
                sourceUriLocal = Uri.fromFile(sourceFile);
            }

            // 创建裁剪 Intent
            Intent intent = new Intent("com.android.camera.action.CROP");
            // The read grant covers the source data URI. The write grant reaches the output URI
            // through the ClipData set further down.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(sourceUriLocal, "image/*");

            // 设置输出
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = activity.getPackageName() + ".fileprovider";
                outputUri = FileProvider.getUriForFile(activity, authority, outputFile);
            } else {
                outputUri = Uri.fromFile(outputFile);
            }

            intent.putExtra("crop", "true");
            intent.putExtra("scale", true); // 保持比例并居中裁剪
            intent.putExtra("scaleUpIfNeeded", true); // 当图片小于裁剪框时放大图片
            // For example, width 200 and height 100 request a 2:1 crop box and a 200x100 output
            // image.
            if (cropWidth > 0 && cropHeight > 0) {
                intent.putExtra("aspectX", cropWidth);
                intent.putExtra("aspectY", cropHeight);
                intent.putExtra("outputX", cropWidth);
                intent.putExtra("outputY", cropHeight);
            }
            // With return-data false, the cropper writes to EXTRA_OUTPUT and does not put a bitmap
            // in the result intent. handleCropResult reads only the file.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("outputFormat", "JPEG");

            // 通过 ClipData 传递输出 URI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Placing the output URI in ClipData extends the intent's grant flags to it on API
                // 24 and above.
                intent.setClipData(ClipData.newRawUri("", outputUri));
            }

            activity.startActivityForResult(intent, RequestCodes.CROP);
            Log.d(TAG, "cropImage: " + imagePath + " -> " + cropPath);
        } catch (Exception e) {
            Log.e(TAG, "cropImage error: " + e.getMessage());
            JsBridge.onCropResult(createResultJson(-1, null));
        }
    }

    // ==================== Lifecycle ====================

    @Override
    public void init(Context context) {
        // If the context is not an AppActivity, activity stays null. Later calls then fail inside
        // their try blocks and report -1.
        if (context instanceof AppActivity) {
            this.activity = (AppActivity) context;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out, is reported as code 0 on
        // the callback of the flow that was running.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == RequestCodes.CAMERA) {
                JsBridge.onCameraResult(createResultJson(0, null));
            } else if (requestCode == RequestCodes.GALLERY) {
                JsBridge.onGalleryResult(createResultJson(0, null));
            } else if (requestCode == RequestCodes.CROP) {
                if (autoCrop) {
                    // 自动裁剪流程：根据来源回调正确的JS方法
                    if (fromCamera) {
                        JsBridge.onCameraResult(createResultJson(0, null));
                    } else {
                        JsBridge.onGalleryResult(createResultJson(0, null));
                    }
                } else {
                    // 独立 cropImage 调用
                    JsBridge.onCropResult(createResultJson(0, null));
                }
                // A cancelled crop still removes the gallery copy and clears sourceUri, just as a
                // finished crop does.
                deleteTempSourceImage();
            }
            return;
        }

        // Results come here only after a RESULT_OK. A request code outside the three known ones is
        // ignored.
        if (requestCode == RequestCodes.CAMERA) {
            handleCameraResult();
        } else if (requestCode == RequestCodes.GALLERY) {
            handleGalleryResult(data);
        } else if (requestCode == RequestCodes.CROP) {
            handleCropResult();
        }
    }

    // ==================== Private Methods ====================

    /**
     * 处理拍照结果
     */
    private void handleCameraResult() {
        try {
            // The file's existence is the success test. The result intent is not read, because the
            // camera wrote straight to captureUri.
            if (capturePath != null && new File(capturePath).exists()) {
                Log.d(TAG, "Camera result: " + capturePath);

                // 通知系统扫描新文件（Android 9 及以下需要）
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // From API 29 onward this broadcast is skipped. The file sits in the app's own
                    // external files directory either way.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(new File(capturePath)));
                    activity.sendBroadcast(mediaScanIntent);
                }

                // 如果需要裁剪，启动裁剪流程
                if (needCropAfterCamera) {
                    // The flag is cleared before the crop starts, so a later camera result is not
                    // cropped again unless openCamera sets it anew.
                    needCropAfterCamera = false;
                    // The crop reads the same content URI the camera wrote to. No copy is made, so
                    // tempSourcePath stays null and no file is deleted afterwards.
                    sourceUri = captureUri;
                    doCropImage(true);
                    return;
                }

                // Without a crop, the original capture path goes back uncompressed, because
                // compression runs only in handleCropResult.
                JsBridge.onCameraResult(createResultJson(1, capturePath));
            } else {
                Log.e(TAG, "Camera image file not found");
                JsBridge.onCameraResult(createResultJson(-1, null));
            }
        } catch (Exception e) {
            Log.e(TAG, "handleCameraResult error: " + e.getMessage());
            JsBridge.onCameraResult(createResultJson(-1, null));
        }
    }

    /**
     * 处理相册图片选择结果
     */
    private void handleGalleryResult(Intent data) {
        try {
            String resultPath = null;

            // A missing intent or data URI, for example from a picker that returns nothing, is
            // reported as -1.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();

                // 如果需要裁剪
                if (needCropAfterGallery) {
                    // The flag is cleared before the copy, so a failed copy does not leave it set
                    // for the next pick.
                    needCropAfterGallery = false;

                    // 将相册图片 URI 内容复制到 App 的临时文件
                    File tempFile = copyUriToTempFile(uri);
                    // The picked image is copied into app storage first, so the cropper gets a
                    // FileProvider URI this app can grant.
                    if (tempFile == null) {
                        Log.e(TAG, "Failed to copy gallery image to temp file");
                        JsBridge.onGalleryResult(createResultJson(-1, null));
                        return;
                    }

                    tempSourcePath = tempFile.getAbsolutePath();

                    // 获取临时文件的 URI
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String authority = activity.getPackageName() + ".fileprovider";
                        // The FileProvider URI of the copied file becomes the crop source.
                        sourceUri = FileProvider.getUriForFile(activity, authority, tempFile);
                    } else {
                        sourceUri = Uri.fromFile(tempFile);
                    }

                    doCropImage(false);
                    return;
                }

                // 尝试获取真实路径
                resultPath = getPathFromUri(uri);

                // The path comes from the provider's data column or the URI's own path. Null means
                // the lookup threw.
                if (resultPath != null) {
                    Log.d(TAG, "Gallery result: " + resultPath);
                    JsBridge.onGalleryResult(createResultJson(1, resultPath));
                } else {
                    Log.e(TAG, "Failed to get image path from URI");
                    JsBridge.onGalleryResult(createResultJson(-1, null));
                }
            } else {
                Log.e(TAG, "Gallery data is null");
                JsBridge.onGalleryResult(createResultJson(-1, null));
            }
        } catch (Exception e) {
            Log.e(TAG, "handleGalleryResult error: " + e.getMessage());
            JsBridge.onGalleryResult(createResultJson(-1, null));
        }
    }

    /**
     * 执行裁剪操作
     */
    private void doCropImage(boolean fromCamera) {
        try {
            // These flags are stored first, before any early return, so onActivityResult can send
            // a later crop cancel to the right callback.
            this.fromCamera = fromCamera;
            this.autoCrop = true; // 标记为自动裁剪流程

            // sourceUri can be null if deleteTempSourceImage ran between setting it and this call.
            // The failure goes to the callback of the originating flow.
            if (sourceUri == null) {
                Log.e(TAG, "doCropImage: source uri is null");
                if (fromCamera) {
                    JsBridge.onCameraResult(createResultJson(-1, null));
                } else {
                    JsBridge.onGalleryResult(createResultJson(-1, null));
                }
                return;
            }

            // 创建输出文件
            File outputFile = createImageFile();
            if (outputFile == null) {
                if (fromCamera) {
                    JsBridge.onCameraResult(createResultJson(-1, null));
                } else {
                    JsBridge.onGalleryResult(createResultJson(-1, null));
                }
                return;
            }
            cropPath = outputFile.getAbsolutePath();

            // 创建裁剪 Intent
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Here the source may be the camera's FileProvider URI or the URI of the copied
            // gallery file.
            intent.setDataAndType(sourceUri, "image/*");

            // 设置输出
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = activity.getPackageName() + ".fileprovider";
                outputUri = FileProvider.getUriForFile(activity, authority, outputFile);
            } else {
                outputUri = Uri.fromFile(outputFile);
            }

            intent.putExtra("crop", "true");
            intent.putExtra("scale", true); // 保持比例并居中裁剪
            intent.putExtra("scaleUpIfNeeded", true); // 当图片小于裁剪框时放大图片
            // The crop size comes from the same parse call that set the needCrop flag, so the
            // values match that open call.
            if (cropWidth > 0 && cropHeight > 0) {
                intent.putExtra("aspectX", cropWidth);
                intent.putExtra("aspectY", cropHeight);
                intent.putExtra("outputX", cropWidth);
                intent.putExtra("outputY", cropHeight);
            }
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("outputFormat", "JPEG");

            // 通过 ClipData 传递输出 URI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setClipData(ClipData.newRawUri("", outputUri));
            }

            // The same RequestCodes.CROP is used as in cropImage. autoCrop is true here, which
            // lets the result be told apart.
            activity.startActivityForResult(intent, RequestCodes.CROP);
            Log.d(TAG, "doCropImage: " + sourceUri + " -> " + cropPath
                    + ", from: " + (fromCamera ? "camera" : "gallery"));
        } catch (Exception e) {
            Log.e(TAG, "doCropImage error: " + e.getMessage());
            if (fromCamera) {
                JsBridge.onCameraResult(createResultJson(-1, null));
            } else {
                JsBridge.onGalleryResult(createResultJson(-1, null));
            }
        }
    }

    /**
     * 处理裁剪结果
     */
    private void handleCropResult() {
        try {
            // Existence of cropPath is the success test. A cropper that returns OK without writing
            // the file produces -1.
            if (cropPath != null && new File(cropPath).exists()) {
                Log.d(TAG, "Crop result: " + cropPath + ", isAutoCrop: " + autoCrop);

                // 根据配置进行图片压缩
                String finalPath = cropPath;
                // For example, quality -1 with maxSizeKB -1 skips compression, while quality 80
                // alone recompresses the file as JPEG at 80.
                if (quality >= 0 || maxSizeKB > 0) {
                    String compressedPath = compressImage(cropPath, quality, maxSizeKB);
                    // If compressImage returns null, the uncompressed crop file is still reported
                    // as a success.
                    if (compressedPath != null) {
                        finalPath = compressedPath;
                        Log.d(TAG, "Compressed result: " + finalPath);
                    }
                }

                if (autoCrop) {
                    // 自动裁剪流程：根据来源回调正确的JS方法
                    if (fromCamera) {
                        JsBridge.onCameraResult(createResultJson(1, finalPath));
                    } else {
                        JsBridge.onGalleryResult(createResultJson(1, finalPath));
                    }
                } else {
                    // 独立 cropImage 调用
                    JsBridge.onCropResult(createResultJson(1, finalPath));
                }
            } else {
                Log.e(TAG, "Crop image file not found");
                if (autoCrop) {
                    if (fromCamera) {
                        JsBridge.onCameraResult(createResultJson(-1, null));
                    } else {
                        JsBridge.onGalleryResult(createResultJson(-1, null));
                    }
                } else {
                    JsBridge.onCropResult(createResultJson(-1, null));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "handleCropResult error: " + e.getMessage());
            if (autoCrop) {
                if (fromCamera) {
                    JsBridge.onCameraResult(createResultJson(-1, null));
                } else {
                    JsBridge.onGalleryResult(createResultJson(-1, null));
                }
            } else {
                JsBridge.onCropResult(createResultJson(-1, null));
            }
        } finally {
            // This runs on success, failure and exceptions alike, so a gallery copy never outlives
            // its crop.
            deleteTempSourceImage();
        }
    }

    /**
     * 压缩图片并返回压缩后的文件路径
     */
    private String compressImage(String imagePath, int quality, int maxSizeKB) {
        // Decodes the image, re-encodes it as JPEG and overwrites the same file. It returns that
        // file's path, or null on any failure.
        try {
            File sourceFile = new File(imagePath);
            if (!sourceFile.exists())
                return null;

            // 解码图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // The whole image is decoded at full size. A null return means the file could not be
            // decoded, and the method gives up.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap == null)
                return null;

            // 默认质量
            if (quality < 0)
                quality = 90;

            FileOutputStream fos = null;
            try {
                // 压缩到指定大小
                if (maxSizeKB > 0) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality drops in steps of 10 while the integer KB size exceeds the cap. For
                    // example, a start of 80 with a 100 KB cap tries 80, 70, 60 and so on, and
                    // stops at 10 even if the file is still too large.
                    int q = quality;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);

                    // 如果超过指定大小，降低质量
                    while (baos.toByteArray().length / 1024 > maxSizeKB && q > 10) {
                        baos.reset();
                        q -= 10;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
                    }

                    // 写入文件
                    fos = new FileOutputStream(sourceFile);
                    fos.write(baos.toByteArray());
                    fos.flush();
                    baos.close();

                    Log.d(TAG, "Compressed with quality: " + q + ", size: " + baos.toByteArray().length / 1024 + "KB");
                } else {
                    // 仅按质量压缩
                    fos = new FileOutputStream(sourceFile);
                    // With no size cap, the bitmap is streamed straight to the file at the
                    // requested quality, or at 90 when none was given.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    fos.flush();

                    Log.d(TAG, "Compressed with quality: " + quality);
                }

                return sourceFile.getAbsolutePath();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The bitmap is recycled in finally, so its memory is released on both the success
                // path and the exception path.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "compressImage error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 解析裁剪和压缩参数
     *
     * @return true 表示传入了参数（需要裁剪），false 表示不需要裁剪
     */
    private boolean parseCropAndCompressParams(String param) {
        try {
            // These resets run before parsing, so an empty param or a parse error leaves no crop
            // size and no compression settings from an earlier call.
            cropWidth = 0;
            cropHeight = 0;
            quality = -1;
            maxSizeKB = -1;

            // A null or empty param means no crop.
            if (param == null || param.isEmpty()) {
                return false;
            }

            JsonObject root = JsonParser.parseString(param).getAsJsonObject();

            if (root.has("width")) {
                cropWidth = root.get("width").getAsInt();
            }
            if (root.has("height")) {
                cropHeight = root.get("height").getAsInt();
            }
            if (root.has("quality")) {
                quality = root.get("quality").getAsInt();
                if (quality < 0)
                    quality = 0;
                if (quality > 100)
                    quality = 100;
            }
            if (root.has("maxSizeKB")) {
                maxSizeKB = root.get("maxSizeKB").getAsInt();
            }

            // Any JSON object returns true, even "{}" with no keys, and so turns on the crop step.
            // Width and height only shape the crop box.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "parseCropAndCompressParams error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 删除临时源文件
     */
    private void deleteTempSourceImage() {
        try {
            // tempSourcePath is set only in the gallery crop path. Camera crops and standalone
            // crops skip deletion.
            if (tempSourcePath != null) {
                File tempFile = new File(tempSourcePath);
                if (tempFile.exists()) {
                    if (tempFile.delete()) {
                        Log.d(TAG, "Deleted temp source image: " + tempSourcePath);
                    } else {
                        Log.w(TAG, "Failed to delete temp source image: " + tempSourcePath);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteTempSourceImage error: " + e.getMessage());
        } finally {
            // Clearing both fields in finally keeps a stale source out of the next flow, even if
            // deletion failed.
            tempSourcePath = null;
            sourceUri = null;
        }
    }

    /**
     * 将 URI 内容复制到临时文件
     */
    private File copyUriToTempFile(Uri uri) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // The copy is named like a new capture and lives in the same pictures directory.
            File tempFile = createImageFile();
            if (tempFile == null)
                return null;

            // openInputStream can return null for some providers. That case returns null without
            // writing anything.
            inputStream = activity.getContentResolver().openInputStream(uri);
            if (inputStream == null)
                return null;

            outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[4096];
            int len;
            // The copy runs in 4 KB chunks until read returns -1, so images of any size are copied
            // without being held in memory.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();

            Log.d(TAG, "Copied Uri to temp file: " + tempFile.getAbsolutePath());
            return tempFile;
        } catch (Exception e) {
            Log.e(TAG, "copyUriToTempFile error: " + e.getMessage());
            return null;
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建图片文件
     */
    private File createImageFile() {
        try {
            // The name combines a millisecond timestamp with a random number from 0 to 999, for
            // example IMG_<stamp>_417.jpg. This keeps two files made in the same millisecond from
            // clashing in most cases.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault())
                    .format(new Date());
            String imageFileName = "IMG_" + timeStamp + "_" + (int) (Math.random() * 1000) + ".jpg";
            // getExternalFilesDir is app-specific storage and needs no storage permission. The
            // directory is created on first use.
            File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (storageDir != null && !storageDir.exists()) {
                storageDir.mkdirs();
            }
            return new File(storageDir, imageFileName);
        } catch (Exception e) {
            Log.e(TAG, "createImageFile error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 从 URI 获取文件路径
     */
    private String getPathFromUri(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Try-with-resources closes the cursor. The first row's data column is taken as the file
        // path.
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(columnIndex);
            }
            // If the query returns no cursor, the URI's own path is used as a fallback.
            return uri.getPath();
        } catch (Exception e) {
            Log.e(TAG, "getPathFromUri error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 创建返回结果 JSON
     */
    private String createResultJson(int status, String imgFile) {
        try {
            // A HashMap gives output such as {"code":1,"imgFile":"/path/x.jpg"}, or just
            // {"code":-1} when there is no file. Key order is not fixed.
            Map<String, Object> map = new HashMap<>();
            map.put("code", status);
            if (imgFile != null) {
                map.put("imgFile", imgFile);
            }
            return new Gson().toJson(map);
        } catch (Exception e) {
            Log.e(TAG, "createResultJson error: " + e.getMessage());
            // If Gson fails, the result is built by hand and carries only the code.
            return "{\"code\":" + status + "}";
        }
    }

    /**
     * 检测是否为华为/鸿蒙设备
     */
    private boolean isHuaweiDevice() {
        // Build.MANUFACTURER is lower-cased with Locale.ROOT so the substring test does not depend
        // on the device language.
        String brand = Build.MANUFACTURER;
        if (brand == null)
            return false;
        String lower = brand.toLowerCase(Locale.ROOT);
        return lower.contains("huawei") || lower.contains("honor");
    }

    /**
     * 通过 PackageManager 查询所有可处理 Intent 的应用，并显式授予 URI 读写权限
     */
    private void grantUriPermissionToResolvedActivities(Intent intent, Uri uri) {
        try {
            // MATCH_DEFAULT_ONLY limits the grants to activities that could receive this implicit
            // intent.
            List<ResolveInfo> resInfoList = activity.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                // Each resolved package gets both read and write grants on the capture URI, on top
                // of the grant flags already set on the intent.
                activity.grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Log.d(TAG, "Granted URI permission to: " + packageName);
            }
            Log.d(TAG, "HarmonyOS camera permission granted to " + resInfoList.size() + " apps");
        } catch (Exception e) {
            Log.e(TAG, "grantUriPermissionToResolvedActivities error: " + e.getMessage());
        }
    }

}
