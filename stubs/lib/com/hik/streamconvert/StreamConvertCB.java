// Stand-in for the stream converter SDK's StreamConvertCB: the callback that receives converted record data.
package com.hik.streamconvert;

public class StreamConvertCB {

    public interface OutputDataCB {
        void onOutputData(byte[] data, int size, int format, byte[] flag);
    }
}
