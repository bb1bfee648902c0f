/*
 * Lists the recording folders under streambox/recordings on external storage and plays the one
 * picked. Each list entry is a folder name. Moving the selection onto it shows the folder's .jpg
 * thumbnail, the size of its .mkv in MB and that file's modification date. Clicking it starts
 * RecPlayerActivity with a folder/file path relative to the recordings directory.
 * convertSecondsToHMmSs formats a duration as h:mm:ss.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecActivity extends Activity {
    ListView listView;
    ImageView imgThumb;
    TextView txtFileSize;
    TextView txtFileDate;
    TextView txtFileDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rec);

        listView = (ListView) findViewById(R.id.listView);
        imgThumb = (ImageView) findViewById(R.id.imgThumb);
        txtFileSize = (TextView) findViewById(R.id.txtFileSize);
        txtFileDate = (TextView) findViewById(R.id.txtFileDate);
        txtFileDuration = (TextView) findViewById(R.id.txtFileDuration);

        File recDir;
        recDir = new File(Environment.getExternalStorageDirectory() + File.separator + "streambox/recordings");
        File[] fileList = recDir.listFiles();
        // no recordings folder yet lists nothing
        final String[] recDirList = new String[fileList == null ? 0 : fileList.length];
        // Only names are kept; both listeners rebuild full paths from recDirList by position, so
        // its order must match the adapter's.
        for(int i = 0;i<recDirList.length;i++)
        {
            recDirList[i] = fileList[i].getName();
        }

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.list_recording,recDirList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // plays the .mkv recording in the selected folder
                for (String filename : new File(Environment.getExternalStorageDirectory() + File.separator + "streambox/recordings/" + recDirList[position]).list()) {
                    if (filename.endsWith(".mkv")) {
                        Intent intent = new Intent(RecActivity.this, RecPlayerActivity.class);
                        intent.putExtra("recfile", recDirList[position] + "/" + filename);
                        startActivity(intent);
                    }
                }
            }
        });


        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                File recDir;
                recDir = new File(Environment.getExternalStorageDirectory() + File.separator + "streambox/recordings/" + recDirList[position]);
                // These defaults are what is shown when the folder holds no matching file: 0MB and
                // an empty date.
                String thumbname = "";
                String datemod = "";
                Long filesize = 0L;

                // the recording folder holds a .jpg thumbnail and the .mkv recording
                if (recDir.isDirectory()) {
                    String[] children = recDir.list();
                    // When a folder holds several, the last .jpg and the last .mkv in listing
                    // order win.
                    for (int i = 0; i < children.length; i++) {
                        String filename = children[i];
                        if (filename.endsWith(".jpg")){
                            thumbname = filename;
                        }

                        if (filename.endsWith(".mkv")){
                            String recListN = Environment.getExternalStorageDirectory() + File.separator + "streambox/recordings/" + recDirList[position] + "/" + filename;
                            File file = new File(recListN);
                            // Integer division rounds down twice: 5,500,000 bytes gives 5371 KB,
                            // then 5 MB.
                            filesize = file.length()/1024/1024;

                            Date lastModDate = new Date(file.lastModified());
                            // Day/month/year, in the device's default time zone.
                            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                            datemod = formatter.format(lastModDate);

                        }
                    }



                }

                // With no thumbnail the path ends at the folder itself; decodeFile then returns
                // null and setImageBitmap clears the image.
                Bitmap bitmapTH = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + "streambox/recordings/" + recDirList[position] + "/" + thumbname);
                imgThumb.setImageBitmap(bitmapTH);
                txtFileSize.setText(String.valueOf(filesize) +"MB");
                txtFileDate.setText(String.valueOf(datemod));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Hours wrap at 24: 3725 s gives 1:02:05, and 90000 s gives 1:00:00.
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        return String.format("%d:%02d:%02d", h,m,s);
    }

}
