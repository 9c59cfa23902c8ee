// Stand-in for the map SDK's custom-style loader: only its callback type, which the map
// fragment l implements.
package com.baidu.mapsdkplatform.comapi.map;

public class i {

    public interface a_2 {
        void a(int status, String message, String path);

        void a(String path);

        void a(boolean changed, String path);
    }
}
