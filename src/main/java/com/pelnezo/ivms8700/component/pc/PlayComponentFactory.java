/*
 * Chooses the play component class from the runtime type of the parameter, checking file, 8700
 * live view, 8700 playback and Oblatix live view params in that order. Any other type, or a null
 * param, gives null.
 */
package com.pelnezo.ivms8700.component.pc;

import com.pelnezo.ivms8700.component.IPlayComponent;
import com.pelnezo.ivms8700.component.param.BasePCParam;
import com.pelnezo.ivms8700.component.param.OblatixLiveViewPCParam;
import com.pelnezo.ivms8700.component.param.FilePCParam;
import com.pelnezo.ivms8700.component.param.LiveViewPCParam8700;
import com.pelnezo.ivms8700.component.param.PlayBackPCParam8700;

public class PlayComponentFactory
{
    /**
     * 创建一个播放器组件
     * @param param
     * @return
     */
    public static IPlayComponent createPlayComponent(BasePCParam param)
    {
        // The first matching instanceof wins, so the order matters only if one listed param class
        // extends another.
        if (param instanceof FilePCParam)
        {
            return new FilePC(param);
        }
        else if (param instanceof LiveViewPCParam8700)
        {
            return new LiveViewPC(param);
        }
        else if (param instanceof PlayBackPCParam8700)
        {
            return new PlayBackPC(param);
        }
        else if(param instanceof OblatixLiveViewPCParam){
            return new OblatixLiveViewPC(param);
        }
        return null;
    }
}
