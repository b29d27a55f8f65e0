/*
 * Stand-in for OkHttpFinal's RequestParams: the form fields and files of a POST (sent as
 * multipart/form-data when it holds a file, else url-encoded).
 */
package cn.finalteam.okhttpfinal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

    private final List<String[]> fields = new ArrayList<>();
    private final List<Object[]> files = new ArrayList<>();

    public RequestParams() {
    }

    public void addFormDataPart(String key, String value) {
        fields.add(new String[]{key, value == null ? "" : value});
    }

    public void addFormDataPart(String key, int value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, File file) {
        if (file != null && file.exists()) {
            files.add(new Object[]{key, file});
        }
    }

    RequestBody toBody() {
        if (files.isEmpty()) {
            FormBody.Builder b = new FormBody.Builder();
            for (String[] f : fields) b.add(f[0], f[1]);
            return b.build();
        }
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] f : fields) b.addFormDataPart(f[0], f[1]);
        for (Object[] f : files) {
            File file = (File) f[1];
            b.addFormDataPart((String) f[0], file.getName(),
                    RequestBody.create(MediaType.parse(mimeOf(file.getName())), file));
        }
        return b.build();
    }

    private static String mimeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }
}
