/*
 * Static helpers join byte arrays, convert ints to and from four little-endian bytes, and format
 * dates. Instance methods save and load one Java-serialised object per file. Most failures are
 * printed and returned as an empty string or null rather than thrown.
 */
package app.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtils {
    public static String BASE_URL = api.request.BackendSetting.url("https://chat.example");

    public static byte[] concat(byte [] a, byte [] b){
        // a.length is read outside the try, so a null argument throws to the caller instead of
        // being caught.
        byte [] ret = new byte[a.length+b.length];
        try {
            System.arraycopy(a, 0, ret, 0, a.length);
            System.arraycopy(b, 0, ret, a.length, b.length);
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes the lowest byte first, so 1 becomes {1, 0, 0, 0} and 258 becomes {2, 1, 0, 0}.
     */
    public static byte[] toBytesLE(int value) {
        byte[] bytes = null;
        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(value);
        bytes = b.array();
        return bytes;
    }

    /**
     * Reads the first four bytes as the inverse of toBytesLE. Extra bytes are ignored, and fewer
     * than four throw BufferUnderflowException.
     */
    public static int readIntLE(byte [] data){
        ByteBuffer wrap = ByteBuffer.wrap(data);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        return wrap.getInt();
    }

    public static String formatDate(Date date, String format){
        String formatted = "";
        try{
            // Creates a new formatter on each call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            formatted = formatter.format(date);
        }catch(Exception e){
            e.printStackTrace();
        }
        return formatted;
    }

    public static Date parseDate(String date, String format){
        Date result = null;
        try{
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            result = formatter.parse(date);
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public void writeObject(Object obj, String filename){
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename));
            oos.writeObject(obj);
            oos.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public Object readObject(String filename){
        Object obj = null;
        ObjectInputStream inputStream = null;
        try{
            File file = new File(filename);
            // A missing file yields null without an exception, the same result as a failed read.
            if(file.exists()) {
                inputStream = new ObjectInputStream(new FileInputStream(filename));
                obj = inputStream.readObject();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(inputStream != null){
                try {
                    inputStream.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

}
