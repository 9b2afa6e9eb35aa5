/*
 * Plays the exit video with no action bar, menu or navigation bar, and ends the process when
 * playback finishes. A video decorator built in decorate supplies the texture view and the
 * vid_splash_out asset. onCreateView hides the screen controls and starts playback immediately.
 */
package com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.LORVETRO.YOtm2.GlobalData.media.Mp4Video;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragVideoDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;

import java.io.IOException;

public class FragExit extends FragGeneralScreen
{
	private FragVideoDecorator videoDecorator;
	private FrameLayout layBackground;

	@Override
	protected FragmentDecorator decorate(FragmentDecorator decorator)
	{
		// The decorator is kept in a field because onCreateView calls startVideo on it.
		videoDecorator = (FragVideoDecorator) decorator.decorate(new FragVideoDecorator()
		{
            @Override
            public View onCreateView(View v)
            {
              View r = super.onCreateView(v);
                // layBackground is captured here and dereferenced later by startVideo, so
                // startVideo needs this onCreateView to have run first.
                layBackground =   r.findViewById(R.id.layBackground) ;

                // Transparent background until the video starts
                layBackground.setBackgroundColor(Color.parseColor("#00ffffff"));
                
                setVideoFullScreen(false, 1080, 1920);
                // Playback runs once, so onVideoFinish fires at the end instead of the video
                // restarting.
                setLooping(false);
                return r;
            }

            @Override
            public void onResume() {
                super.onResume();

            }

            @Override
			public TextureView getTextureView(View v)
			{
				return v.findViewById(R.id.playbackTextureView);
			}

			@Override
			public AssetFileDescriptor getVideoAssetFileDescriptor()
			{
				return GVC.getVideoAssetDescriptor(Mp4Video.vid_splash_out);
			}

			@Override
			protected void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) throws IOException {
				super.onSurfaceTextureAvailable(surface, width, height);
			}

			@Override
			protected void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
			{

			}

			@Override
			protected void onSurfaceTextureDestroyed(SurfaceTexture surface)
			{
			}

			@Override
			protected void onSurfaceTextureUpdated(SurfaceTexture surface)
			{

			}

			@Override
			protected void onVideoFinish()
			{
                // Terminates the whole process with status 0 once the exit video ends.
                System.exit(0);
			}

            @Override
            public void startVideo()
            {
                // Switches from the transparent background to a solid color just before playback
                // begins.
                layBackground.setBackgroundColor(Color.parseColor("#fafafa"));
                super.startVideo();
            }
        });

		return videoDecorator;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setLayoutID(R.layout.fragment_exit);
		rootView = super.onCreateView(inflater, container, savedInstanceState);

        setActionBar(View.GONE);
		enableMenu(false);
		this.setNavBackNext(View.GONE);

		// Playback starts as soon as the view is created; nothing waits for user input.
		videoDecorator.startVideo();

		return rootView;

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
