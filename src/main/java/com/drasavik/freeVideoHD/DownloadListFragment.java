/*
 * Lists the video and audio files in a download folder on external storage and lets the user play,
 * delete, share or rename them. onCreateView picks the folder from a saved preference and creates
 * it if absent. It then starts a background task that scans the folder, builds one MediaItem per
 * media file with a size label and an optional thumbnail, and fills the static path list. When the
 * scan ends, an adapter over that list is set on the ListView. The search box rebuilds filter_list
 * and swaps in a new adapter on each keystroke, and row taps open a menu whose actions update
 * path.
 */
package com.drasavik.freeVideoHD;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.special.ResideMenu.ResideMenu;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DownloadListFragment extends Fragment {
    /**
     * One listed media file: its absolute path, a size label such as "3.5 MB", and a thumbnail
     * that may be null.
     */
    public class MediaItem {
        Bitmap bitmap;
        String length;
        String path;
    }

    /**
     * Adapter over a list of MediaItem rows. It is rebuilt over either path or filter_list, so its
     * pathList always holds what the user currently sees.
     */
    class FileListAdapter extends BaseAdapter {
        Bitmap bitmap;
        Context c;
        public LayoutInflater layoutInflater;
        ArrayList<MediaItem> pathList;

        public FileListAdapter(Context c, ArrayList<MediaItem> pathList) {
            this.layoutInflater = LayoutInflater.from(c);
            this.pathList = pathList;
            this.c = c;
        }

        /**
         * Inflates a fresh row on each call without reusing convertView. It fills in the size
         * label, the thumbnail (or the video_file drawable when no bitmap was made) and the file
         * name, which is the last segment of the path.
         */
        @SuppressLint({"NewApi", "ViewHolder", "InflateParams"})
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = layoutInflater.inflate(R.layout.file_list_row, null);

            TextView title_txt = (TextView) view.findViewById(R.id.vdo_title);
            ImageView video_thumb = (ImageView) view.findViewById(R.id.img_thumb);
            TextView textLength = (TextView) view.findViewById(R.id.textLength);

            textLength.setText(pathList.get(position).length);

            if (pathList.get(position).bitmap != null) {
                video_thumb.setImageBitmap(pathList.get(position).bitmap);
            } else {
                video_thumb.setImageResource(R.drawable.video_file);
            }

            title_txt.setText(new File(pathList.get(position).path).getName());

            // alternate the row background on every other row
            if (position % 2 == 1) {
                view.setBackgroundResource(R.drawable.list_item_bg);
            }
            return view;
        }

        public int getCount() {
            return this.pathList.size();
        }

        /**
         * Returns the position itself, not the MediaItem, so callers index pathList directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Queries the external video MediaStore for rows whose _data column matches filePath
         * through a LIKE pattern, and returns the _id of the first row.
         */
        public long getVideoIdFromFilePath(String filePath, ContentResolver contentResolver) {
            Uri videosUri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = new String[]{"_id"};

            Cursor cursor = contentResolver.query(videosUri, projection, "_data LIKE ?", new String[]{filePath}, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(projection[0]);
            long videoId = cursor.getLong(columnIndex);

            cursor.close();
            return videoId;
        }
    }

    /**
     * Static list of every scanned item. onCreateView replaces it with an empty list, the scan
     * task appends to it, and rename and delete edit it in place.
     */
    static ArrayList<MediaItem> path;
    ProgressDialog dialog;
    FileListAdapter fileListAdapter;
    /**
     * Items whose file names contain the search text. The list is rebuilt on every text change and
     * is read by playVideo while the search box is not empty.
     */
    ArrayList<MediaItem> filter_list;
    ImageView imageToggle;
    ListView lv;
    View mView;
    EditText textSearch;

    /**
     * Thumbnail size in pixels. onCreateView replaces these defaults with the eightzero and
     * fivezero dimension resources before the scan starts.
     */
    int width = 80;
    int height = 50;

    /**
     * Folder being listed, chosen in onCreateView from the "gallery" preference.
     */
    File downloadDir = null;


    /**
     * Scans the direct children of one folder. doInBackground appends a MediaItem to path for each
     * file whose extension maps to a MIME type containing "video" or "audio". onPreExecute shows a
     * progress dialog that cannot be cancelled, and onPostExecute dismisses it and sets the
     * adapter.
     */
    private class fetchPathName extends AsyncTask<String, Void, String> {
        File sfile;

        public fetchPathName(File file) {
            this.sfile = file;
        }

        @SuppressLint("NewApi")
        protected String doInBackground(String... params) {

            // listFiles gives only the folder's direct entries; subdirectories are skipped, not
            // descended into.
            File[] sub_file = sfile.listFiles();
            for (int i = 0; i < sub_file.length; i++) {

                File sub = sub_file[i];
                if (!sub.isDirectory()) {

                    String type=DownloadListFragment.getMimeType(sub.getAbsolutePath());

                    // Files with no extension, or with an unknown one, give a null type and are
                    // left out.
                    if (type!=null&&(type.contains("video")||type.contains("audio"))) {
                    	
                    	MediaItem mediaItem = new MediaItem();
                    	mediaItem.path = sub.getAbsolutePath();
                    	
                        // Size in megabytes at 1048576 bytes per MB. For example, 3,670,016 bytes
                        // gives 3.5, which the "#.##" pattern formats as "3.5 MB"; 1,572,864 bytes
                        // gives "1.5 MB".
                        float sizeInMb = sub.length() / 1048576.0F;
                        mediaItem.length = new DecimalFormat("#.##").format(sizeInMb) +" MB";
                        
                        // thumbnails only for files larger than 1 MB
                        if (sizeInMb>1) {

							if (type.contains("video")) {

								Bitmap b = null;
								MediaMetadataRetriever retriever = new MediaMetadataRetriever();
								try {
									retriever.setDataSource(sub.getAbsolutePath());
									// Takes the sync frame nearest to one second into the video
									// (getFrameAtTime takes microseconds) and scales it to width
									// by height without filtering. A failure at any step is caught
									// and swallowed, so the item keeps a null bitmap and the row
									// shows the default icon.
									b = Bitmap.createScaledBitmap(retriever.getFrameAtTime(1000000,
											MediaMetadataRetriever.OPTION_CLOSEST_SYNC), width, height, false);
								} catch (IllegalArgumentException ex) {
									ex.getMessage();
								} catch (RuntimeException ex) {
									ex.getMessage();
								}

								if (b != null) {
									mediaItem.bitmap=b;
								}

							} else if (type.contains("audio")) {
								// Audio files get their embedded cover art, if any, as the
								// thumbnail; without art, or when the file or its art cannot be
								// read, the bitmap stays null.
								MediaMetadataRetriever mmr = new MediaMetadataRetriever();
								try {
		                            mmr.setDataSource(sub.getAbsolutePath());
		                            byte[] artBytes = mmr.getEmbeddedPicture();

		                            if (artBytes != null) {
		                                InputStream is = new ByteArrayInputStream(artBytes);
		                                mediaItem.bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), width, height, false);
		                            }
								} catch (RuntimeException ex) {
									ex.getMessage();
								}
							}

						}
                        
                        // Items are appended from the background thread; the adapter is built over
                        // this same list in onPostExecute.
                        path.add(mediaItem);

                    }

                }

            }

            return null;

        }

        /**
         * Runs on the UI thread before the scan starts; the user cannot dismiss the dialog, so it
         * stays up until onPostExecute.
         */
        protected void onPreExecute() {

            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            System.out.println("ssssssss=====" + path.size());
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The adapter wraps the same path object, so later in-place edits to path appear after
            // notifyDataSetChanged.
            fileListAdapter = new FileListAdapter(getActivity(), path);
            // An empty folder still gets an adapter, so the list shows empty alongside the toast.
            if (path.size() < 1) {
                Toast.makeText(getActivity(), "Folder is Empty.", Toast.LENGTH_SHORT).show();
            }
            lv.setAdapter(fileListAdapter);
        }

    }

    /**
     * Builds the view and wires up the search box, the menu toggle and row taps, then chooses and
     * creates the folder. The scan starts last, so width and height already hold the resource
     * sizes when thumbnails are made.
     */
    @SuppressLint({"InflateParams", "NewApi"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloadlist_fragment, null);
        this.mView = view;

        this.textSearch = (EditText) view.findViewById(R.id.textSearch);
        this.imageToggle = (ImageView) view.findViewById(R.id.imageToggle);

        this.textSearch.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test on the file name only, using the
                // default locale. For example, typing "Clip" matches "myclip.mp4".
                filter_list = new ArrayList<>();
                for (int i = 0; i < path.size(); i++) {

                    String data_string = new File(path.get(i).path).getName().toLowerCase(Locale.getDefault());
                    if (data_string.contains(s.toString().toLowerCase(Locale.getDefault()))) {
                        filter_list.add(path.get(i));
                    }

                }

                // Empty text matches every name, so filter_list equals path unless path is empty.
                // For non-empty text with no matches, the adapter over the empty filter_list
                // clears the view.
                if (filter_list.size() > 0) {
                    fileListAdapter = new FileListAdapter(getActivity(), filter_list);
                } else {

                    if (s.length() == 0) {
                        fileListAdapter = new FileListAdapter(getActivity(), path);
                    } else {
                        fileListAdapter = new FileListAdapter(getActivity(), filter_list);
                    }

                }

                lv.setAdapter(fileListAdapter);


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        this.imageToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the side menu held in MenuActivity's static field, sliding in from the
                // left.
                MenuActivity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });


        this.lv = (ListView) view.findViewById(R.id.video_file_list);
        // Reset before the scan so a recreated view does not keep items from an earlier scan.
        path = new ArrayList<>();

        this.lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long id) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choose Option");
                // The chosen index maps in order: 0 play, 1 delete, 2 send, 3 rename. position is
                // the row in the adapter currently shown.
                builder.setItems(new CharSequence[]{"Play", "Delete", "Send", "Rename"},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        playVideo(position);
                                        break;
                                    case 1:
                                        deleteVideo(position);
                                        break;
                                    case 2:
                                        sendVideo(position);
                                        break;
                                    case 3:
                                        renameVideo(position);
                                        break;
                                }

                            }
                        });

                builder.show();

            }
        });

        // A true "gallery" flag in the "downloadsetting" preferences selects the dot-prefixed
        // folder name, which is hidden by the usual dot-file convention. A false or unset flag
        // selects "My_Download".
        SharedPreferences pref = getActivity().getSharedPreferences("downloadsetting",
                Context.MODE_PRIVATE);
        boolean hidden = pref.getBoolean("gallery", false);
        if (hidden == false) {

            downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "My_Download");

        } else {
            downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ".My_Download");

        }

        if (!downloadDir.exists()) {
            // mkdir creates only this one folder level under the external storage root.
            downloadDir.mkdir();
        }

        width = (int) getResources().getDimension(R.dimen.eightzero);
        height = (int) getResources().getDimension(R.dimen.fivezero);


        getFilePath(downloadDir);

        return view;
    }

    /**
     * Returns the MIME type for the text after the last dot in url, or null when there is no dot
     * or the extension is unknown. For example, "a.mp4" gives ".mp4", then "mp4", then
     * "video/mp4".
     */
    public static String getMimeType(String url) {
        String type = null;
        int dot = url.lastIndexOf(".");
        if (dot < 0) {
            return null;
        }
        String last = url.substring(dot);

        String extension = MimeTypeMap.getFileExtensionFromUrl(last);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public void onResume() {
        super.onResume();

    }


    public void onPause() {
        super.onPause();
    }

    public void getFilePath(File sfile) {
        // Each call starts a new scan task, which appends to path.
        new fetchPathName(sfile).execute();
    }

    /**
     * Asks for a new name in a dialog. If the name ends in one of the listed media extensions, it
     * renames the file within its folder and replaces its item in path with a freshly built one.
     */
    public void renameVideo(final int position) {
        // position is the tapped row of the shown list, which the search box may filter.
        final MediaItem shown = fileListAdapter.pathList.get(position);
        final File file = new File(shown.path);
        if (file.exists()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Rename File");
            alert.setMessage("Rename");
            final EditText input = new EditText(getActivity());
            input.setText(file.getName());
            alert.setView(input);
            alert.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int whichButton) {
                    String newName = input.getText().toString();
                    System.out.println(file.getParent() + "/" + newName);
                    // Each rejection shows a toast and returns, leaving the file and path
                    // unchanged.
                    if (newName.equals("")) {
                        Toast.makeText(getActivity(), "Please enter file name!", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (newName.contains(".")) {
                        // ext includes the dot and is compared case-sensitively, so "clip.MP4" is
                        // rejected.
                        String ext = newName.substring(newName.lastIndexOf("."));
                        if (ext.equals(".mp3") || ext.equals(".mp4") || ext.equals(".avi") || ext.equals(".3gp")
                                || ext.equals(".vmw") || ext.equals(".aac") || ext.equals(".wav") || ext.equals(".ogg")) {

                            File latestname = new File(file.getParent() + "/" + newName);
                            // When the rename fails, path is left unchanged.
                            if (!file.renameTo(latestname)) {
                                Toast.makeText(getActivity(), "File could not be renamed!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            MediaItem item = new MediaItem();
                            item.path = latestname.getAbsolutePath();

                            // The size label is built as in the scan, but the thumbnail below is
                            // made for a file of any size, with no 1 MB threshold.
                            float sizeInMb = latestname.length() / 1048576.0F;
                            item.length = new DecimalFormat("#.##").format(sizeInMb) + " MB";

                            String type = DownloadListFragment.getMimeType(latestname.getAbsolutePath());
                            if (type != null && type.contains("video")) {

                                Bitmap b = null;
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource(latestname.getAbsolutePath());
                                    b = Bitmap.createScaledBitmap(retriever.getFrameAtTime(1000000,
                                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC), width, height, false);
                                } catch (IllegalArgumentException ex) {
                                    ex.getMessage();
                                } catch (RuntimeException ex) {
                                    ex.getMessage();
                                }

                                if (b != null) {
                                    item.bitmap = b;
                                }

                            } else if (type != null && type.contains("audio")) {
                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                try {
                                    mmr.setDataSource(latestname.getAbsolutePath());
                                    byte[] artBytes = mmr.getEmbeddedPicture();

                                    if (artBytes != null) {
                                        InputStream is = new ByteArrayInputStream(artBytes);
                                        item.bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), width, height, false);
                                    }
                                } catch (RuntimeException ex) {
                                    ex.getMessage();
                                }
                            }


                            // indexOf falls back to identity because MediaItem does not override
                            // equals. So the item is found whether shown came from path or
                            // filter_list, and the replacement keeps its position.
                            int at = path.indexOf(shown);
                            path.remove(at);
                            path.add(at, item);
                            fileListAdapter.notifyDataSetChanged();
                            // Setting the same text again fires onTextChanged, which rebuilds
                            // filter_list and the adapter so the shown list reflects the rename.
                            textSearch.setText(textSearch.getText());

                        } else {
                            Toast.makeText(getActivity(), "Please enter currect file extension!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please enter file extension!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });


            alert.show();
        }
    }

    /**
     * Shares the tapped file through a chooser as a file URI stream. The type is set to
     * "audio/audio" or "video/video" according to the MIME type, and is left unset for other
     * files.
     */
    public void sendVideo(int position) {


        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // position is the tapped row of the shown list, which the search box may filter.
        Uri fileUri = Uri.fromFile(new File(fileListAdapter.pathList.get(position).path));

        String type=getMimeType(fileListAdapter.pathList.get(position).path);
        if (type != null && type.contains("audio")) {

            sharingIntent.setType("audio/audio");
        }else if (type != null && type.contains("video")){
            sharingIntent.setType("video/video");
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(sharingIntent, "Share Via"));
    }

    /**
     * After confirmation, deletes the file, removes the same item object from path, and refreshes
     * the filtered view through the search text.
     */
    public void deleteVideo(final int position) {
        // position is the tapped row of the shown list, which the search box may filter.
        final MediaItem shown = fileListAdapter.pathList.get(position);
        final File vdo = new File(shown.path);
        if (vdo.exists()) {
            new AlertDialog.Builder(getActivity()).setTitle("Delete File").setMessage("Are you sure you want to delete this file?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            vdo.delete();
                            // Removal is by object identity, so the right item goes even when the
                            // tap came from a filtered list.
                            path.remove(shown);
                            fileListAdapter.notifyDataSetChanged();
                            // Setting the same text again reruns the filter so filter_list and the
                            // adapter drop the deleted item.
                            textSearch.setText(textSearch.getText());
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    /**
     * While the search box is empty, position indexes path; otherwise it indexes filter_list.
     * Video and audio open with a file URI, and unknown types do nothing.
     */
    public void playVideo(int position) {

        if (this.textSearch.getText().toString().equals("")) {
            String type = getMimeType(path.get(position).path);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (type != null) {

                if (type.contains("video")) {

                    // A wildcard type with the file URI lets the chooser offer any video player,
                    // and the audio branch does the same for audio players.
                    intent.setDataAndType(Uri.fromFile(new File(path.get(position).path)), "video/*");
                    startActivity(Intent.createChooser(intent, "Complete action using"));

                } else if (type.contains("audio")){

                    intent.setDataAndType(Uri.fromFile(new File(path.get(position).path)), "audio/*");
                    startActivity(Intent.createChooser(intent, "Complete action using"));
                }

            }
        } else {
            String type = getMimeType(filter_list.get(position).path);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (type != null) {

                if (type.contains("video")) {
                    intent.setDataAndType(Uri.fromFile(new File(filter_list.get(position).path)), "video/*");
                    startActivity(Intent.createChooser(intent, "Complete action using"));
                } else if (type.contains("audio")) {

                    intent.setDataAndType(Uri.fromFile(new File(filter_list.get(position).path)), "audio/*");
                    startActivity(Intent.createChooser(intent, "Complete action using"));
                }
            }
        }

    }
}
