/*
 * Holds the app's feed media state and helpers as static members: one shared MediaPlayer with its
 * seek bar, visualizer, progress timer and listener, which togglePlayback builds and releasePlayer
 * tears down while ProgressTask, CompletionListener and SeekBarSeekListener read the same fields.
 * The file helpers copy, save, decode, measure and delete media, and createThumbnail turns an
 * image, video or GIF into a small PNG saved in the media folder. Media types are integers: 1
 * image, 2 audio, 3 video and 5 GIF, plus 6 in uploadMedia, which names the stored file after the
 * source's display name. uploadMedia sends a file to Firebase Storage and records each request in
 * the shared uploads list keyed by uploadUrl. It sends progress to every request with that key,
 * fetches the download URL, uploads a thumbnail for visual types, reports the result and then
 * clears the entries.
 */
package app.billing;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welvivia.findmylove.CustomViews.AroundDownloadGifView;
import com.welvivia.findmylove.CustomViews.AroundVisualizerView;
import com.welvivia.findmylove.DataTypes.DownloadUploadData;
import com.welvivia.findmylove.R;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.callback.ResultListener;
import app.callback.TextActionListener;
import app.callback.TimedListener;
import app.text.MessageFormatter;
import app.text.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

public class FeedMedia {

    /**
     * Computed once from the platform MIME map, and mediaTypeOf compares against it to return type
     * 5 before any other check.
     */
    public static String gifMimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif");

    /**
     * Compared with the uri passed to togglePlayback to decide whether the shared player belongs
     * to another item and must be released first.
     */
    public static String currentUrl = "";
    /**
     * Replaced on every togglePlayback call, and the ProgressTask timer thread, CompletionListener
     * and togglePlayback itself call it.
     */
    public static TimedListener listener;
    /**
     * A new Timer is created with each new player, and releasePlayer cancels it but leaves the
     * field set until the next player replaces it.
     */
    public static Timer progressTimer;
    public static TimerTask progressTask;
    /**
     * Set from the latest togglePlayback call, and ProgressTask writes a 0 to 100 percentage into
     * it while CompletionListener resets it to 0.
     */
    public static SeekBar seekBar;

    /**
     * Read once when the player is created, and ProgressTask divides the current position by it to
     * get the percentage.
     */
    public static int durationMs;

    /**
     * Created only when togglePlayback gets a visualizer view and the microphone permission check
     * passes, so it is null otherwise.
     */
    public static android.media.audiofx.Visualizer visualizer;

    /**
     * Null until togglePlayback prepares a source, and set back to null by releasePlayer or when
     * no source can be prepared.
     */
    public static MediaPlayer player;


    /**
     * Images wider than this are downsampled by an integer factor before upload, e.g. a width of
     * 2000 gives 2000/800 = 2 and a 1000 px wide upload.
     */
    public static int maxUploadWidth = 800;
    /**
     * Thumbnail decoding uses width / sampleDivisor as the sample size, e.g. 4000 px wide gives
     * 80, so the decoded width is about 50 px.
     */
    public static int sampleDivisor = 50;


    /**
     * Toggles play and pause for uriString. A different uri releases the current player first, so
     * calling again with the same uri pauses or resumes it rather than restarting it.
     */
    public static void togglePlayback(Context context, String uriString, SeekBar newSeekBar, TextView timeText, AroundVisualizerView visualizerView, TimedListener newListener) {

        // The listener of the previous call gets onStart before it is replaced below.
        if (player!=null){
            listener.onStart();
        }

        if (seekBar!=null){
            seekBar = null;
        }
        // Seek bar and listener are replaced even when the uri is the same, so the newest caller's
        // views receive the progress updates.
        seekBar = newSeekBar;
        listener = newListener;

        // For another uri, releasePlayer stops the old player, frees the visualizer and cancels
        // the timer, and it leaves player null so the block below builds a new one.
        if (!currentUrl.equals(uriString)) {
            releasePlayer();
            currentUrl = uriString;
        }

        // Reached on the first call, after a uri change, or after an earlier call ended without a
        // prepared player.
        if (player == null) {
            player = new MediaPlayer();

            // The literal text "null" means there is no audio; the bare player created above was
            // never prepared and cannot start, so it is released again.
            if (uriString.equals("null")) {
                player.release();
                player = null;
                return;
            }

            // create() returns null when the uri cannot be prepared, and the toast below covers
            // that case. The prepared player takes the bare one's place.
            player.release();
            // MediaPlayer.create prepares the source synchronously, so getDuration below can be
            // read right away.
            player = MediaPlayer.create(context, Uri.parse(uriString));

            if (player == null) {
                Toast.makeText(context, "Audio missing or corrupted", Toast.LENGTH_SHORT).show();
                return;
            }

            durationMs = player.getDuration();

            player.setOnBufferingUpdateListener(new BufferingListener());

            // The task runs with no initial delay and then every 400 ms on the Timer's own thread.
            progressTask = new ProgressTask();
            progressTimer = new Timer();
            progressTimer.schedule(progressTask, 0, 400);

            player.setOnCompletionListener(new CompletionListener());

            // The seek listener is attached only while the player is being created, so a seek bar
            // passed in a later call with the same uri gets no listener here.
            if (seekBar!=null){
                seekBar.setOnSeekBarChangeListener(new SeekBarSeekListener());
            }

            if (visualizerView!=null)
                if (UiHelper.checkMicrophonePermission((Activity) context)) {
                    visualizer = new Visualizer(player.getAudioSessionId());
                    // Index 1 of the range is the largest supported capture size.
                    visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                    // Captures at half the maximum rate, with waveform data on and FFT data off.
                    visualizer.setDataCaptureListener(new VisualizerCaptureListener(visualizerView),Visualizer.getMaxCaptureRate() / 2, true, false);
                }
        }

        // Each call flips the state: a playing player is paused and the listener gets onStart,
        // otherwise the visualizer is enabled, playback starts and the listener gets onStop.
        if (player.isPlaying()) {
            player.pause();

            if (listener != null)
                listener.onStart();
        } else {
            if (visualizer != null) {
                visualizer.setEnabled(true);
            }
            player.start();

            if (listener != null)
                listener.onStop();
        }
    }

    /**
     * Prepares a throwaway player only to read the duration in milliseconds, then releases it. A
     * null uri or a source that cannot be prepared gives 0.
     */
    public static long getDuration(Context context, String uri) {
        if (uri==null)
            return 0;
        MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(uri));
        int duration = mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        if (mediaPlayer != null)
            mediaPlayer.release();
        return duration;
    }

    /**
     * Builds a name prefix of "JPEG_" plus a yyyyMMdd_HHmmss timestamp in the app's external
     * pictures folder, and File.createTempFile adds generated characters between prefix and suffix
     * so repeated calls in the same second still get distinct files.
     */
    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );
    }


    /**
     * Returns a two-element array of the Bitmap and the Options used, and after decoding the
     * Options carry outWidth and outHeight, which uploadMedia reads for scaling. A null
     * inSampleSize decodes at full size.
     */
    public static Object[] decodeWithOptions(Context context, Uri uri, Integer inSampleSize){
        InputStream inputStream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize == null ? 1 : inSampleSize;
        Bitmap bitmap;
        // Content uris are read through the resolver, and any other uri has its full text handed
        // to decodeFile as a path.
        if (uri.getScheme().contains("content")) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = BitmapFactory.decodeFile(uri.toString(), options);
        }
        return new Object[]{bitmap, options};
    }


    /** HELPER METHODS **/
    public static String saveBytesToDir(Context context, byte[] bytes, String fileName) {

        // Writes the bytes as fileName in the folder given by UriUtils.getMediaDirPath, creating
        // the folder when absent. Write errors are only printed.
        File mediaStorageDir = new File(UriUtils.getMediaDirPath(context));
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        FileOutputStream out= null;
        try {
            out = new FileOutputStream(new File(mediaStorageDir.getAbsolutePath(),fileName));

            out.write(bytes);
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The file uri is built and returned whether or not the write above succeeded.
        return Uri.fromFile(new File(mediaStorageDir,fileName)).toString();
    }

    /**
     * Copies the file at the given uri into the feed media folder and passes a content uri
     * for the copy to the callback; provider uris are passed on unchanged.
     */
    public static void copyToFeedDir(Context ctx, Uri uri, MediaCallback callback) {
        // For content uris the extension comes from the provider's MIME type, and when that gives
        // nothing it is taken from the uri text.
        String extension = null;

        if (uri.getScheme().startsWith(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver resolver = ctx.getContentResolver();
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            extension = mimeTypeMap.getExtensionFromMimeType(resolver.getType(uri));
        }

        if (extension==null || extension.length()<1){
            extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }

        if (uri.toString().startsWith("content://com.android.providers")){
            callback.onResult(uri);
            return;
        }

        // Copies go to "Around Files/Feed Media" under the external storage root.
        String path = android.os.Environment.getExternalStorageDirectory().getPath();
        File downloadDirectory = new File(path, "Around Files/Feed Media");

        if (!downloadDirectory.exists()) {
            downloadDirectory.mkdirs();
        }

        String feedDir = downloadDirectory.getAbsolutePath();
        // The copy gets a random name from MessageFormatter plus the extension found above.
        String fileName = MessageFormatter.randomLetters() +"."+ extension;
        File file = new File(feedDir, fileName);

        try {
            InputStream in = null;
            // File uris are opened directly by path, and any other uri goes through the content
            // resolver.
            if ("file".equals(uri.getScheme())) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = ctx.getContentResolver().openInputStream(uri);
            }
            OutputStream out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            in.close();
            out.close();

            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws and the catch below reports onFailure.
            callback.onResult(FileProvider.getUriForFile(ctx, "com.welvivia.findMyLove.fileprovider", new File(file.getAbsolutePath())));
            file.getAbsolutePath();

        } catch (Exception e) {
            e.getMessage();
            e.toString();
            callback.onFailure();
        }
    }


    /**
     * Callback for copyToFeedDir, which passes either the resulting uri or a failure.
     */
    public interface MediaCallback {
        void onResult(Uri uri);
        void onFailure();
    }

    /**
     * For content uris, queries the provider and returns the "_data" column of the first row. If
     * the uri is not a content uri, has no row or the column is missing, the uri text itself is
     * returned.
     */
    public static String resolvePath(Context context, Uri uri) {
        String result = null;

        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                try {
                    String[] projections = cursor.getColumnNames();
                    for (String projection : projections) {
                    }

                    try {
                        result = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    } catch (IllegalArgumentException e) {
                        // A provider without a "_data" column makes the uri text the result.
                        return uri.toString();
                    }

                } catch (IllegalStateException e) {
                }

                cursor.close();
            }
        }

        if (result == null) {
            result = uri.toString();
        }

        return result;
    }

    /**
     * Maps media type 1 to the camera icon, 2 to the audio icon and 3 to the video icon, and
     * returns null for any other type, such as 5. A null argument throws when it is unboxed.
     */
    public static Integer iconForType(Integer mediaType) {
        if (mediaType == 3) {
            return R.drawable.ic_video_white;
        } else if (mediaType == 1) {
            return R.drawable.ic_photo_camera_white;
        } else if (mediaType == 2) {
            return R.drawable.ic_audiotrack_white;
        } else {
            return null;
        }
    }

    /**
     * Types 1, 3 and 5 produce a PNG thumbnail saved through saveBytesToDir, and the method
     * returns that file's uri. Any other type gets the input uri back unchanged.
     */
    public static String createThumbnail(Context context, String mediaUri, int mediaType) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (mediaType == 1) {
            Bitmap bitmap = null;
            try {
                // First tries a full decode through MediaStore, and an exception leaves bitmap
                // null so the sampled decode below is used.
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(mediaUri));
            } catch (Exception e) {

            }

            if ( bitmap ==null) {
                Uri uri = Uri.parse(mediaUri);

                int width;
                int inSampleSize = 1;
                int divisor = FeedMedia.sampleDivisor;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // A bounds-only decode of the resolved path fills outWidth without allocating
                // pixels.
                BitmapFactory.decodeFile(resolvePath(context, Uri.parse(mediaUri)),options);
                width = options.outWidth;
                // A width of 4000 gives a sample size of 4000/50 = 80, and a width of 50 or less
                // decodes at full size.
                inSampleSize = width > divisor ?  width / divisor : 1;

                bitmap = (Bitmap)decodeWithOptions(context, uri,inSampleSize)[0];
            }

            // Scaled to fit 120 by UiHelper.scaleBitmapFit. The quality argument is ignored for
            // PNG, which is lossless.
            Bitmap thumbnail = UiHelper.scaleBitmapFit(bitmap,120);
            thumbnail.compress(Bitmap.CompressFormat.PNG, 1, out);

            mediaUri = saveBytesToDir(context, out.toByteArray(), MessageFormatter.randomLetters() + ".png");
        } else if (mediaType == 3) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context,Uri.parse(mediaUri));
            // getFrameAtTime takes microseconds, so this asks for the sync frame at or after 10
            // µs, which is scaled to fit 1000.
            Bitmap thumbnail = UiHelper.scaleBitmapFit(retriever.getFrameAtTime(10,MediaMetadataRetriever.OPTION_NEXT_SYNC),1000);
            thumbnail.compress(Bitmap.CompressFormat.PNG, 1, out);

            mediaUri = saveBytesToDir(context, out.toByteArray(), MessageFormatter.randomLetters() + ".png");

        } else if (mediaType == 5) {
            // Without the library's native GIF decoder the GIF stands as its own preview.
            if (!AroundDownloadGifView.decoderAvailable()) {
                return mediaUri;
            }
            // The GIF is loaded into a GifImageView only to obtain its drawable, which is drawn
            // onto a bitmap to make a still image.
            GifImageView gifView = new GifImageView(context);
            gifView.setImageURI(Uri.parse(mediaUri));

            Drawable content = gifView.getDrawable();

            Bitmap bitmap;
            // A drawable with no positive intrinsic size gets a 1x1 bitmap, because createBitmap
            // rejects zero or negative sizes.
            if (content.getIntrinsicWidth() <= 0 || content.getIntrinsicHeight() <=0)
                bitmap = Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);
            else
                bitmap = Bitmap.createBitmap(content.getIntrinsicWidth(), content.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            content.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            content.draw(canvas);

            // GIF thumbnails are scaled to fit 500.
            Bitmap thumbnail = UiHelper.scaleBitmapFit(bitmap,500);
            thumbnail.compress(Bitmap.CompressFormat.PNG, 1, out);

            mediaUri = saveBytesToDir(context, out.toByteArray(), MessageFormatter.randomLetters() + ".png");
        }
        return mediaUri;
    }

    /**
     * A GIF MIME type always gives 5, even when mediaType is given. Otherwise a given mediaType is
     * returned as is, and without one the type is guessed from the MIME text. mime must not be
     * null.
     */
    public static int mediaTypeOf(String mime, Integer mediaType) {
        if (mime.equals(gifMimeType)) {
            return 5;
        } else {
            if (mediaType != null) {
                return mediaType;
            } else {
                // a video is type 3; GIFs were matched above
                if (mime.contains("video")) {
                    return 3;
                }
                if (mime.contains("image")) {
                    return 1;
                } else if (mime.contains("audio")) {
                    return 2;
                } else if (mime.contains("video")) {
                    return 5;
                } else {
                    return -1;
                }
            }
        }
    }

    /**
     * In-flight uploads keyed by uploadUrl; entries are removed once the upload succeeds or
     * fails.
     */
    public static final ArrayList<DownloadUploadData> uploads = new ArrayList<>();
    /**
     * Returns the first entry whose uploadUrl equals the argument, or null when none matches.
     */
    public static DownloadUploadData findUpload(String uploadUrl){

        for (int i = 0; i < uploads.size(); i++) {
            if (uploads.get(i).uploadUrl.equals(uploadUrl))
                return uploads.get(i);
        }

        return null;
    }

    /** Removes every entry for uploadUrl, the upload and the requests that joined it. */
    static void removeUploads(String uploadUrl) {
        // Walks backwards so that each removal does not shift entries that are still to be
        // checked.
        for (int i = uploads.size() - 1; i >= 0; i--) {
            if (uploads.get(i).uploadUrl.equals(uploadUrl)) {
                uploads.remove(i);
            }
        }
    }


    /**
     * Uploads uploadUrl under messageRef and reports to listener through onCode for progress or -1
     * and onTriple for the download URL, the thumbnail result and url. url is the local media that
     * the thumbnail is uploaded from after success. A second call with the same uploadUrl while
     * one is running only joins it.
     */
    public static void uploadMedia(Context context,String url, int mediaType, String uploadUrl, StorageReference messageRef, ResultListener listener) {
        UploadTask task;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String fileName = null;

        // The stored file name depends on the type: 1 gets .png, 3 gets .mp4, 5 gets .gif, 2 keeps
        // the extension of uploadUrl, 6 uses the source's own name, and any other type gets .png.
        if (mediaType == 1) {
            fileName = MessageFormatter.randomLetters() + ".png";
        } else if (mediaType == 3) {
            fileName = MessageFormatter.randomLetters() + (mediaType == 3 ? ".mp4" : ".gif");
        }
        else if (mediaType == 5) {
            fileName = MessageFormatter.randomLetters() + ".gif";
        }
        else if (mediaType == 2) {
            fileName = MessageFormatter.randomLetters() +"." + MimeTypeMap.getFileExtensionFromUrl(uploadUrl);
        }
        else if (mediaType == 6) {
            Uri uri = Uri.parse(uploadUrl);
            if (uri.getScheme() != null && uri.getScheme().equals("content")) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                    cursor.close();
                }
            }
            if (fileName == null) {
                String[] eachUrlComp = uri.toString().split(Pattern.quote(File.separator));
                fileName = eachUrlComp[eachUrlComp.length - 1];
            }
        }else {
            fileName = MessageFormatter.randomLetters() + ".png";
        }

        DownloadUploadData upload = new DownloadUploadData();
        upload.listener = listener;
        upload.uploadUrl = uploadUrl;

        // A matching entry means an upload is already running, so this request is added with the
        // same task and the method returns. The progress and result loops below reach it through
        // the list.
        boolean thisUploadExists = false;
        for (int i = uploads.size() - 1; i >= 0; i--) {
            if (uploads.get(i).uploadUrl.equals(upload.uploadUrl)) {
                // the request shares the running upload's task, so it can cancel it too
                upload.task = uploads.get(i).task;
                uploads.add(upload);
                thisUploadExists = true;
                break;
            }
        }

        if (thisUploadExists) {
            return;
        } else {
            // The first request is added before its task exists, and the task is set once the
            // upload has started.
            uploads.add(upload);
        }

        StorageReference ref = messageRef.child(fileName);

        // Images are re-encoded before upload. For example, a 3000x2000 image gives 3000/800 = 3
        // and is scaled to 1000x666.
        if (mediaType == 1) {

            resolvePath(context,Uri.parse(uploadUrl));
            Object[] tuple =  decodeWithOptions(context,Uri.parse(uploadUrl),1);

            BitmapFactory.Options options = (BitmapFactory.Options) tuple[1];
            Bitmap bitmap = (Bitmap) tuple[0];

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int inSampleSize = 1;
            if (options.outWidth > maxUploadWidth)
                inSampleSize = options.outWidth/maxUploadWidth;

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, options.outWidth/inSampleSize , options.outHeight/inSampleSize , true);

            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

            byte[] byteArray=byteArrayOutputStream.toByteArray();
            // upload the scaled bytes instead of the original file
            task = ref.putBytes(byteArray);
        }else {
            // All non-image types are uploaded from the uri unchanged.
            task = ref.putFile(Uri.parse(uploadUrl));
        }
        // kept so a tap on the row's download view can cancel the upload
        upload.task = task;

        OnProgressListener<UploadTask.TaskSnapshot> progressListener = new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // The fraction is converted to a percentage and truncated, e.g. 512 of 2048 bytes
                // gives 25. Every entry with this uploadUrl receives it and stores it.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

                for (int i = 0; i < uploads.size(); i++) {
                    if (uploads.get(i).uploadUrl.equals(upload.uploadUrl)) {
                        uploads.get(i).listener.onCode((int) progress);
                        uploads.get(i).progress = (int) progress;
                    }
                }
            }
        };
        task.addOnProgressListener(progressListener);

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The failed upload and the requests that joined it leave the list, so the same
                // file can be sent again, and each listener hears -1; a cancel was asked for and
                // gets no toast.
                for (int i = uploads.size() - 1; i >= 0; i--) {
                    // Entries are matched by task identity, and joined requests hold the same
                    // task, so all of them are removed.
                    if (uploads.get(i).task == upload.task) {
                        uploads.remove(i).listener.onCode(-1);
                    }
                }
                if (!upload.task.isCanceled())
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // A failed upload rethrows its exception so the completion task also fails, and a
        // successful one goes on to request the download URL.
        Task<Uri> urlTask = task.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> uploadResult) throws Exception {
                if (!uploadResult.isSuccessful()) {
                    throw uploadResult.getException();
                }
                // look up the download url of the uploaded file
                return ref.getDownloadUrl();
            }
        });

        OnCompleteListener<Uri> completeListener = new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(Task<Uri> task) {
                        // An unsuccessful completion does nothing here, because the failure
                        // listener has already cleared the entries and notified them.
                        if (task.isSuccessful()) {
                            Uri downloadUri = task.getResult();

                            String resultUrl = downloadUri.toString();

                            // For image, video and GIF uploads, url is uploaded as a PNG
                            // thumbnail, and the listeners get the file's download URL together
                            // with the thumbnail result.
                            if (mediaType == 1 || mediaType == 3 || mediaType == 5) {
                                UiHelper.uploadFile(messageRef.child(
                                        MessageFormatter.randomLetters() + ".png")
                                        , Uri.parse(url), new TextActionListener() {
                                            @Override
                                            public void onTextResult(String result) {
                                                // Every request for this uploadUrl is notified
                                                // first, and the entries are removed afterwards from
                                                // the end backwards.
                                                for (int i = 0; i < uploads.size(); i++) {
                                                    if (uploads.get(i).uploadUrl.equals(upload.uploadUrl)) {
                                                        uploads.get(i).listener.onTriple(resultUrl, result,url);
                                                    }
                                                }

                                                int i = uploads.size();
                                                while (--i >= 0) {
                                                    if (uploads.get(i).uploadUrl.equals(upload.uploadUrl)) {
                                                        uploads.remove(i);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onTextAction(String result) {
                                                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                                                // a failed thumbnail ends the upload too
                                                removeUploads(upload.uploadUrl);
                                            }
                                        });
                            } else {
                                for (int i = 0; i < uploads.size(); i++) {
                                    if (uploads.get(i).uploadUrl.equals(upload.uploadUrl)) {
                                        // Types without a thumbnail pass the text "null" joined
                                        // with random letters as the second value instead of a
                                        // thumbnail result.
                                        uploads.get(i).listener.onTriple(resultUrl, null + MessageFormatter.randomLetters(),url);
                                    }
                                }
                                // The finished upload leaves the list, so the same file can be
                                // sent again.
                                removeUploads(upload.uploadUrl);
                            }
                        }
                    }
                };
        urlTask.addOnCompleteListener(completeListener);

    }

    /**
     * Counts the bytes readable from the given uri.
     */
    public static long getStreamLength(Context context, Uri uri) throws IOException {
        // Reads the whole stream in 4 KB chunks to count its length. Any exception, including the
        // one thrown for a null stream, is swallowed, so the count reached so far is returned,
        // which is 0 if the stream never opened. Only close can throw.
        long bytesRead = 0;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream( uri );

            if (in == null) {
                throw new IOException("Couldn't obtain input stream.");
            }

            byte[] buffer = new byte[4096];
            int chunkLength = 0;
            while (-1 != (chunkLength = in.read(buffer))){
                bytesRead += chunkLength;
            }

        }
        catch(Exception ex) {
        }
        finally {
            if (in != null) {
                in.close();
            }
        }

        return bytesRead;
    }

    /**
     * Stops and releases the shared player and its visualizer and cancels the progress timer.
     * Errors from an already released player are ignored.
     */
    public static void releasePlayer() {
        // Exceptions from stop or release on a player in an unsuitable state are ignored.
        if (player !=null) {
            try {
                player.stop();
                player.release();
                player = null;
            }
            catch (Exception exp){

            }
        }

        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }

        // Cancelling the timer stops ProgressTask from running again.
        if (progressTimer !=null){
            try {
                progressTimer.cancel();
                progressTimer.purge();
            }
            catch (Exception exp){
            }
        }
    }

    //Media file deleter
    public static boolean scheduleDelete(Context context, final String fileUri){
        // Returns true when a deletion is scheduled, not whether it succeeds. Null and the literal
        // text "null" both return false.
        if (fileUri !=null && !fileUri.equals("null")){
            // The deletion runs 100 ms later on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The uri's path component is used as the file path.
                    File file = new File(Uri.parse(fileUri).getPath()); //file path to delete
                    file.delete();
                    // If the file is still there, the canonical path is tried next, and then an
                    // app-private file with the same name through Context.deleteFile.
                    if (file.exists()) {
                        try {
                            file.getCanonicalFile().delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (file.exists()){
                            context.deleteFile(file.getName());
                        }
                    }
                }
            }, 100);

            return true;
        }
        else{
            return false;
        }
    }

}
