/*
 * Shared helpers for the app's screens, held in an AppCompatActivity base class so that subclasses
 * can call the instance methods directly. They fall into three groups. Photo helpers scale a photo
 * to fit 540 pixels, rotate it by its EXIF orientation tag, and stamp a caption and a footer line.
 * Folder helpers resolve folders under the export root by Android version, list report folders
 * newest first, and copy the app database into one. Widget helpers map stored strings to and from
 * spinner and text field contents. exportDB and listOfFolders both build their paths through
 * getFileFolder.
 */
package np.com.softwel.kmc_career_camp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CommonActivity extends AppCompatActivity {
    public static final String ex_db_name = "kmc_cc_ex.db";
    public static final String ex_db_name_only = "kmc_cc_ex";
    public static final String db_path= "/data/np.com.softwel.kmc_career_camp/databases/";
    /**
     * Environment.getDataDirectory() is "/data", so this resolves to
     * /data/data/<package>/databases/kmc_cc_ex.db. The copies to and from the report folders use
     * Context.getDatabasePath(ex_db_name) instead, the file that ExternalDatabase opens.
     */
    public static String CURRENT_DB_PATH = Environment.getDataDirectory()+db_path+ex_db_name;
    public static final String export_folder= "KMC_CC";
    /**
     * Shared external storage folder that getFileFolder uses on Android 10 and lower; it ends with
     * a slash so that folder names can be appended directly.
     */
    public static final String export_path = Environment.getExternalStorageDirectory() +"/"+export_folder+"/";

    /**
     * Scales a base size by the image size relative to 250 pixels and truncates; context is not
     * read. Example: defaultDense 8 with baseImgWidth 500 gives 8 × 2.0 = 16.
     */
    public static int convertToPixels(Context context, int defaultDense, double baseImgWidth)
    {
        return (int) (defaultDense * (baseImgWidth / 250));
    }

    /**
     * Returns the bitmap unchanged when it fits within maxWidth × maxHeight. Otherwise a bitmap
     * wider than it is high goes to scaleDimensFromWidth, and a square or portrait one goes to
     * scaleDimensFromHeight; both branches are passed currentHeight.
     */
    private static Bitmap getScaledBitmap(Bitmap bitmap, int currentWidth, int currentHeight, double widthRatio, double heightRatio, int maxHeight, int maxWidth) {
        if (currentWidth > maxWidth || currentHeight > maxHeight) {
            Log.v("Response", MessageFormat.format("RESIZING bitmap FROM {0}x{1} ", currentWidth, currentHeight));

            if (currentWidth > currentHeight) {
                bitmap = scaleDimensFromWidth(bitmap, maxWidth, currentHeight, heightRatio);
            } else {
                bitmap = scaleDimensFromHeight(bitmap, maxHeight, currentHeight, widthRatio);
            }
            Log.v("Response", MessageFormat.format("RESIZED bitmap TO {0}x{1} ",bitmap.getWidth(),bitmap.getHeight()));
        }
        return bitmap;
    }

    /**
     * Caps the height at the smaller of maxHeight and 0.55 of the size passed in, then derives the
     * width through widthRatio. From scalePhoto, a 1080 × 1920 portrait gives min(540, 1056) = 540
     * high and 540 × 0.5625 = 303 wide. A 600 × 600 square gives min(540, 330) = 330 on both
     * sides.
     */
    private static Bitmap scaleDimensFromHeight(Bitmap bitmap, int maxHeight, int currentWidth, double widthRatio) {
        int newHeight = (int) Math.min(maxHeight,currentWidth * 0.55);
        int newWidth = (int) (newHeight * widthRatio);
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Caps the width at the smaller of maxWidth and 0.75 of the height passed in, then derives the
     * height from heightRatio. A 1920 × 1080 landscape gives min(540, 810) = 540 wide and 540 ×
     * 0.5625 = 303 high.
     */
    private static Bitmap scaleDimensFromWidth(Bitmap bitmap, int maxWidth, int currentHeight, double heightRatio) {
        int newWidth = (int) Math.min(maxWidth, currentHeight * 0.75);
        int newHeight = (int) (newWidth * heightRatio);
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Fits a photo into a 540 × 540 box. Both aspect ratios are computed up front so that either
     * scaling branch can keep the proportions.
     */
    public static Bitmap scalePhoto(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double width_ratio = (double) width / height;
        double height_ratio = (double) height / width;
        int max_height = 540;
        int max_width = 540;
        return getScaledBitmap(bitmap, width, height, width_ratio, height_ratio,max_height,max_width);
    }

    /**
     * Stores imageRotation as the EXIF orientation tag of the file on disk, so it takes one of the
     * ExifInterface ORIENTATION constants, not degrees. A read or write failure is only logged.
     */
    public static void writeFile(File imgPath, int imageRotation)
    {
        try
        {
            ExifInterface exif = new ExifInterface(imgPath.getCanonicalPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, ""+imageRotation);
            exif.saveAttributes();
            Log.v("Orientation:","" + exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /*Function for Alert Dialog*******/
    public void AlertMessage(Context context, String title, String message){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setCancelable(false);
        alert.setMessage(message);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }
        });

        alert.show();
    }


    /**
     * Copies the app's database file byte for byte into <export
     * root>/<db_base_name>/<db_base_name>.db. It creates the folder if needed and overwrites an
     * earlier copy of the same name. An IOException, such as a missing database, is logged, not
     * thrown.
     */
    public void exportDB(String db_base_name) {
        FileChannel source=null;
        FileChannel destination=null;
        File path= getFileFolder(db_base_name);
        if(!path.exists()) {
            path.mkdirs();
        }
        String backupDBName = (db_base_name+".db");
        File currentDB = getDatabasePath(ex_db_name);
        File backupDB = getFile(db_base_name+"/", backupDBName);
        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // The destination starts empty because FileOutputStream truncated it, so writing
            // source.size() bytes from position 0 gives an exact copy.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // Closes what a failed copy left open; closing a channel again does nothing.
            try {
                if (source != null) source.close();
                if (destination != null) destination.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a folder under the export root, or the root itself when folder is empty. On API
     * levels above Q it uses the app-specific external files directory, which getExternalFilesDir
     * creates. On Q and below it uses the shared export_path and creates the folder here with
     * mkdirs. A null folder throws NullPointerException at equals.
     */
    public File getFileFolder(String folder){
        File filesLocation;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (folder.equals("")) {
                filesLocation = getExternalFilesDir(export_folder + "/");
            } else {
                filesLocation = getExternalFilesDir(export_folder + "/" + folder + "/");
            }
        }else {
            if (folder.equals("")) {
                filesLocation = new File(export_path);
            } else {
                filesLocation = new File(export_path + folder + "/");
            }
            if (!filesLocation.exists()) {
                filesLocation.mkdirs();
            }
        }

        return filesLocation;
    }

    public File getFile(String folder,String fileName){
        return new File(getFileFolder(folder),fileName);
    }


    /**
     * Lists only the directories directly under the export root; listFiles returns null when the
     * root cannot be read, and that yields an empty list.
     */
    public List<String> listOfFolders(){
        List<String> foldername = new ArrayList<>();

        File[] files= getFileFolder("").listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });

        if(files!=null && files.length>0){
            // Both comparator branches sort ascending by last-modified time. Inserting each name
            // at index 0 below then reverses that order, so the newest folder comes first.
            // Example: folders modified at times 1, 3 and 2 sort to 1, 2, 3 and come out as 3, 2,
            // 1.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                        long l1 = f1.lastModified();
                        long l2 = f2.lastModified();

                        return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
                    }else {
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                    }
                }
            });

            for (File file : files) {
                foldername.add(0,file.getName());
            }
        }

        return foldername;
    }

    /**
     * Formats the current time as year-month-day, a tab, then the hour and minute on a 24-hour
     * clock, in the device's default time zone.
     */
    public String getCurrentDate(){
        return new SimpleDateFormat("yyyy-MM-dd\tHH:mm").format(new Date());
    }

    /**
     * Reads the whole file into memory in 540-byte chunks and closes it; a missing file throws
     * FileNotFoundException.
     */
    public byte[] convert(String imgPath) throws IOException{
        FileInputStream fis = new FileInputStream(imgPath);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[540];
            for (int readNum; (readNum = fis.read(buf)) != -1;) {
                bos.write(buf, 0, readNum);
            }

            return bos.toByteArray();
        } finally {
            fis.close();
        }
    }

    /**
     * Undoes an EXIF rotation of 90, 180 or 270 degrees by rotating the pixels, then makes the
     * result mutable with an ARGB_8888 copy. Any other tag value, such as a flip or a missing tag,
     * leaves the bitmap as it is. The tag value that was read is written back to the file
     * unchanged, and on IOException the input bitmap is returned.
     */
    public Bitmap setImageOrientation(File file,Bitmap bitmap){
        try
        {
            ExifInterface exif = new ExifInterface(file.getCanonicalPath());
            // Now we can get orientation from ExifInterface
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
            if (rotationAngle != 0) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Setting pre rotate
                Matrix mtx = new Matrix();
                mtx.preRotate(rotationAngle);
                // Rotating Bitmap
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            writeFile(file,orientation);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return  bitmap;
    }

    /**
     * Draws on a mutable copy, leaving the input bitmap untouched. The caption goes near the top
     * left and the footer line near the bottom, each in yellow over a translucent black box, in
     * the tnr.ttf asset font. Text size scales with the geometric mean of the width and height
     * through convertToPixels.
     */
    public Bitmap writeTextOnDrawable(Bitmap bitmap,int bitmapRotation,String bitmapText,String footerPhoneText,Context context) {
        Bitmap new_bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "tnr.ttf");
        Canvas canvas = new Canvas(new_bitmap);

        // Example: a 540 × 303 photo gives sqrt(163620) ≈ 404.5, so size 8 becomes (int)(8 ×
        // 1.618) = 12 pixels, and the fallback size 6 becomes 9.
        double baseImageWidth = Math.sqrt(canvas.getWidth() * canvas.getHeight());
        float textWidth;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(0x55000000);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(convertToPixels(context,8,baseImageWidth));

        Rect area=new Rect();
        // Bounds are measured at the first size and used for both boxes even if the size is
        // reduced below. Because area.top is negative, each box reaches above its baseline.
        paint.getTextBounds(bitmapText,0, bitmapText.length(),area);
        // Drops to size 6 when the caption would nearly fill the width; no further shrink is
        // tried.
        if(area.width()>=canvas.getWidth()-4){
            paint.setTextSize(convertToPixels(context,6,baseImageWidth));
        }

        textWidth = paint.measureText(bitmapText);

        int textStartX=20;
        int textStartY=20;
        canvas.drawRect(textStartX, textStartY + area.top - 5,
                textStartX + textWidth + 5, textStartY + area.bottom + 5, paint);

        //Top text
        paint.setColor(Color.YELLOW);
        // The y coordinate is the baseline, so the caption's top sits above y = 20.
        canvas.drawText(bitmapText, textStartX, textStartY, paint);


        //Bottom text
        paint.setColor(0x55000000);
        // The footer baseline sits 5 pixels above the bottom edge, and its box reuses the
        // caption's vertical bounds.
        int bottomY=canvas.getHeight()-5;
        canvas.drawRect(textStartX, bottomY + area.top - 5,
                textStartX + paint.measureText(footerPhoneText) + 5, bottomY + area.bottom + 5, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawText(footerPhoneText, textStartX,bottomY, paint);

        return new_bitmap;
    }

    public void AnimationShrink30(Context activity, View view){
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.shrink_30);
        view.startAnimation(anim);
    }

    /**
     * On API 18 and up, reports whether this fix came from a mock provider. Below that it reads
     * the device-wide allow-mock-locations setting and treats any value other than "0" as mocked,
     * so the result there reflects the setting, not this location.
     */
    public boolean checkMockLocation(Context context,Location location){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(location.isFromMockProvider()){
                return true;
            }else {
                return false;
            }
        } else {
            String mockProvider = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ALLOW_MOCK_LOCATION);
            if(mockProvider.equals("0")){
                return false;
            }else {
                return true;
            }
        }
    }

    /**
     * Returns the selected item's trimmed text, mapping the placeholder entry to an empty string
     * so that an unselected spinner reads as no value.
     */
    public String getSpinnerValue(Spinner SpinnerName){
        String SpinnerValue= SpinnerName.getSelectedItem().toString().trim();
        if (SpinnerValue.equals("छान्नुहोस्")) {
            SpinnerValue = "";
        }
        return SpinnerValue;
    }

    /**
     * Selects the first item whose equals matches SelectVal and leaves the selection as it was
     * when none matches. An empty string always forces position 0, even after a match.
     */
    public void setSpinnerValue(String SelectVal,Spinner SpinnerName){
        for (int i = 0; i < SpinnerName.getCount(); i++) {
            if (SpinnerName.getItemAtPosition(i).equals(SelectVal)) {
                SpinnerName.setSelection(i);
                break;
            }
        }
        if (SelectVal != null && SelectVal.equals("")) {
            SpinnerName.setSelection(0);
        }
    }

    public void setSpinnerErrorNull(Spinner SpinnerName){ SpinnerName.setSelection(0);
    }

    /**
     * Trims the field's text. An empty field reads as "" when inputType is 0 and as "0" for any
     * other value, so numeric fields never yield an empty string.
     */
    public String getEditTextValue(EditText EditName,int inputType){
        String edittextValue=EditName.getText().toString().trim();
        /**
         InputType(0) => text InputType
         any other InputType => numeric InputType
         */
        if (inputType==0 && edittextValue.isEmpty()) {
            edittextValue = "";
        }else if(inputType!=0 && edittextValue.isEmpty()){
            edittextValue = "0";
        }
        return edittextValue;
    }

    /**
     * Inverse of getEditTextValue for numeric fields: both null and "0" show an empty field, so a
     * stored zero is displayed blank.
     */
    public void setEditText(String setEditValue,EditText EditName){
        if (setEditValue != null && !setEditValue.equals("0")) {
            EditName.setText(setEditValue);
        } else {
            EditName.setText("");
        }
    }

    public void setEditTextErrorNull(EditText EditName){
        EditName.setText("");
        EditName.setError(null);
    }

    /**
     * Appends an underscore and the current time in milliseconds, so prefix "F" gives "F_"
     * followed by the millisecond count. Two calls within the same millisecond return the same id.
     */
    public String createFormId(String fromId) {
        Long tsLong = Calendar.getInstance().getTimeInMillis();
        fromId = fromId + "_" + Long.toString(tsLong);
        return fromId;
    }

    /**
     * Pads values below 10 to two digits, so 7 gives "07", while 42 and 123 come back as "42" and
     * "123".
     */
    public String returnPreceedingZeros(int passedValue){
        String returnValue= String.valueOf(passedValue);
        if(passedValue<10){
            returnValue="0"+passedValue;
        }else if(passedValue<100 && String.valueOf(passedValue).length()<2){
            returnValue="00"+passedValue;
        }
        return returnValue;
    }


}
