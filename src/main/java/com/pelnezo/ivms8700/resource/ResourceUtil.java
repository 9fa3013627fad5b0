/*
 * Sets a node's live and playback permission flags from its comma-separated capability codes: "1"
 * grants live view, "2" grants playback, and other codes are ignored.
 */
package com.pelnezo.ivms8700.resource;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

public class ResourceUtil {

	/** 解析资源树用户权限 */
	public static void analystLiveAndPlaybackCapability(
			SubResourceNodeBean mNodeBean) {
		if (mNodeBean != null) {
			boolean isLive = false;
			boolean isPlayback = false;
			String capa = mNodeBean.getUserCapability();
			// An empty or null capability string leaves both flags false; "1,2" sets both to true.
			if (!StringUtil.isStrEmpty(capa)) {
				if (capa.indexOf(",") == -1) {
					if (capa.equals("1")) {
						isLive = true;
					} else if (capa.equals("2")) {
						isPlayback = true;
					}
				} else {
					String[] perssons = capa.split(",");
					for (String str : perssons) {
						if (str.equals("1")) {
							isLive = true;
						} else if (str.equals("2")) {
							isPlayback = true;
						}
					}
				}
			}
			mNodeBean.setHasPermissionLive(isLive);
			mNodeBean.setHasPermissionPlayback(isPlayback);
		}
	}

}
