package app.download;

import f.j0;

import i.d_2;
import i.z.f_2;
import i.z.y;

/**
 * The single method takes its target per call as the url string.
 */
public interface ApiService {

    @f_2
    d_2<j0> getData(@y String url);
}
