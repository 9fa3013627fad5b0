// Stand-in for the PlayM4 player SDK's PlayerCallBack: the callbacks the player calls for a file.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {

    /** The index of an opened file is built */
    public interface PlayerFileRefCB {
        void onFileRefDone(int nPort);
    }

    /** The file being played has reached its end */
    public interface PlayerPlayEndCB {
        void onPlayEnd(int nPort);
    }
}
