package app.download2;

import f.j0;

import i.d_2;
import i.z.f_2;
import i.z.y;

public interface DownloadApi {
    @f_2
    d_2<j0> downloadFile(@y String fileUrl);
}
