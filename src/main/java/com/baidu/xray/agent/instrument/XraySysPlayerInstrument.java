/*
 * Swaps a plain MediaPlayer for a MediaPlayerWrapper around it; any other player passes through
 * unchanged.
 */
package com.baidu.xray.agent.instrument;

import android.media.MediaPlayer;

import com.baidu.xray.agent.player.MediaPlayerWrapper;

public class XraySysPlayerInstrument {
	   public static MediaPlayer newQapmSysMediaPlayer(MediaPlayer sysMediaplayer) {
		   // The exact class-name match means null and subclasses are returned as given.
		   if (sysMediaplayer == null
					|| !sysMediaplayer.getClass().getName().equals("android.media.MediaPlayer"))
				return sysMediaplayer;
		   sysMediaplayer = new MediaPlayerWrapper(sysMediaplayer);
		   return sysMediaplayer;
	   }
}
