/*
 * Lays out one video tile per conference member inside a RelativeLayout grid and passes
 * MediaStream events to those tiles. Each peer id maps to a MemberView tile, inflated from the
 * layout given to setVideoLayout, and to a MemberInfo holding name, description and picture.
 * MemberInfo tells its tile to refresh through OnInfoChangeListener, so later setMemberInfo calls
 * update what is shown. Adding or removing a member, and muting or unmuting local video, calls
 * resizeMembers, which picks the rows and columns giving the largest cell and places each tile. A
 * tile's video is sized only on the next global layout pass, using the cell size that
 * resizeMembers stores. setVideoLayout must be called before any member is added, and the peer id
 * "local" marks the local tile, which can be shown as a miniature in the top-left corner.
 */
package com.cybenex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.api.MediaStream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConferenceView extends RelativeLayout implements MediaStream.Handler {

	private final static String TAG = "ConferenceView";

	// Views
	private int layout_id = 0;
	/**
	 * Ids of the name, description and picture views looked up inside each inflated tile; onChange
	 * skips any of them that comes back null.
	 */
	private int layout_name_id = 0;
	private int layout_description_id = 0;
	private int layout_picture_id = 0;
	/**
	 * Drawable given to every MemberInfo created afterwards; zero means new members start without
	 * a picture.
	 */
	private int drawable_picture_id = 0;
	/**
	 * Border stroke in pixels; doResizeVideo subtracts it twice from each dimension, and zero
	 * means no border background is drawn.
	 */
	private int borders_width = 0;
	private int borders_color = Color.BLACK;
	private final int BACKGROUND_COLOR = Color.WHITE;

	/**
	 * When set, the local tile leaves the grid and sits in the top-left corner at a third of a
	 * cell, with its name and description hidden.
	 */
	private boolean miniLocalView = false;
	/**
	 * Set only by muteVideo and unmuteVideo for the local peer; it hides the miniature local tile.
	 */
	private boolean localViewMuted = false;

	/**
	 * Tiles keyed by peer id; HashMap iteration order decides grid positions, so they do not
	 * follow join order.
	 */
	private Map<String, MemberView> members = new HashMap<String, MemberView>();
	/**
	 * Kept apart from members so info set before a peer joins, or left after it is removed, is
	 * reused; entries are never removed.
	 */
	private Map<String, MemberInfo> infos = new HashMap<String, MemberInfo>();
	private MemberView localView = null;

	/**
	 * Size at the last resizeMembers; onConfigurationChanged compares against it to detect a real
	 * resize.
	 */
	private int lastWidth = 0;
	private int lastHeight = 0;

	public ConferenceView(Context context) {
		super(context);
		init();
	}

	public ConferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The local tile is refreshed first because onChange hides its labels in miniature mode, then
	 * the grid is redone since the local tile joins or leaves it.
	 */
	public void showLocalViewAsMiniature(boolean miniLocalView) {
		this.miniLocalView = miniLocalView;
		if (localView != null)
			localView.onChange();
		resizeMembers();
	}

	/**
	 * Read only when a tile is built or its video resized, so existing tiles keep the background
	 * they were built with.
	 */
	public void setBorders(int width, int color) {
		borders_width = width;
		borders_color = color;
	}

	public void addMember(final String peerId) {
		addMember(peerId, null);
	}
	
	/**
	 * Reuses any MemberInfo already stored for the peer, so a null name keeps the earlier one.
	 */
	public void addMember(final String peerId, final String name) {
		MemberInfo info = getMemberInfo(peerId);

		if (name != null) {
			info.setName(name);
		}

		if (layout_id == 0)
			throw new AssertionError("No layout specified: You need to call \"<ConferenceView>.setVideoLayout(..)\"");
		// The constructor attaches the tile to this view and makes it the info's change listener.
		MemberView mv = new MemberView(this, peerId, info, layout_id);
		members.put(peerId, mv);
		if (mv.local)
			localView = mv;
		resizeMembers();
	}

	private MemberInfo getMemberInfo(final String peerId) {
		MemberInfo mi = infos.get(peerId);
		if (mi == null) {
			mi = new MemberInfo();
			infos.put(peerId, mi);
		}
		return mi;
	}

	/**
	 * Blocks the calling thread until the download finishes; a null or malformed URL lands in the
	 * IOException branch, and any failure leaves picture null so the stored picture is kept.
	 */
	void setMemberInfo(final String peerId, final String name, final String description, final String pictureURL) {
		Drawable picture = null;

		try {
			Bitmap bitmap;
			URL url = new URL(pictureURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			bitmap = BitmapFactory.decodeStream(connection.getInputStream());
			picture = new BitmapDrawable(android.content.res.Resources.getSystem(),	bitmap);
		} catch (IOException io) {
			io.printStackTrace();
		} catch (Exception exc) {
			Log.e(TAG, "Unable to retrieve memeber picture from URL");
		}

		setMemberInfo(peerId, name, description, picture);
	}

	/**
	 * A missing resource id is logged and leaves the current picture unchanged.
	 */
	void setMemberInfo(final String peerId, final String name, final String description, final int pictureId) {
		Drawable picture = null;

		try {
			picture = getResources().getDrawable(pictureId);
		} catch (Resources.NotFoundException exc) {
			Log.e(TAG, "Member picture not found.");
		}

		setMemberInfo(peerId, name, description, picture);
	}

	/**
	 * Each non-null argument overwrites its field and fires the tile's onChange, so one call can
	 * refresh a tile up to three times; null means keep the old value.
	 */
	void setMemberInfo(final String peerId, final String name, final String description, final Drawable picture) {
		MemberInfo info = getMemberInfo(peerId);
	
		if (name != null) {
			info.setName(name);
		}
	
		if (description != null) {
			info.setDescription(description);
		}
	
		if (picture != null) {
			info.setPicture(picture);
		}
	}

	/**
	 * Tiles already built keep the ids they were inflated with.
	 */
	public void setVideoLayout(int layoutId, int layoutNameId, int layoutDescriptionId, int layoutPictureId) {
		layout_id = layoutId;
		layout_name_id = layoutNameId;
		layout_description_id = layoutDescriptionId;
		layout_picture_id = layoutPictureId;
	}

	public void setDefaultMemberPicture(int pictureId) {
		drawable_picture_id = pictureId;
	}

	/**
	 * Both constructors call this; it replaces the map the field initializer already created.
	 */
	private void init() {
		members = new HashMap<String, MemberView>();
	}

	/**
	 * Clears the tile's stream handler and drops it from this view; the peer's MemberInfo stays,
	 * so re-adding keeps its name and picture.
	 */
	public void removeMember(final String peerId) {
		Log.w(TAG, "removeMember");
		members.get(peerId).removeUI();
		if (members.remove(peerId) == localView)
			localView = null;

		resizeMembers();
	}
	
	/**
	 * Unlike removeMember it does not call resizeMembers, and removeAllViews also drops any other
	 * children of this layout.
	 */
	public void removeAll() {
		Iterator<String> keys = members.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			members.get(key).removeUI();            
		}
		members.clear();
		localView = null;
		removeAllViews();
	}

	/**
	 * Creates a tile on demand when the stream's peer has none, then registers this view as the
	 * handler so ratio, ready and mute callbacks reach the tile.
	 */
	public void addMediaStream(final MediaStream stream) {
		Log.w(TAG, "addMediaStream");
		String peerId = stream.getPeerId();

		MemberView mv = members.get(peerId);
		if (mv == null) {
			addMember(peerId);
			mv = members.get(peerId);
		}

		mv.setMediaStream(stream);
		stream.setHandler(this);
	}

	@Override
	public void onVideoRatioChange(final String peerId, MediaStream stream, final float ratio) {
		Log.d(TAG, "video ratio change ratio:" + ratio);
		MemberView mv = members.get(peerId);
		mv.resizeVideo(ratio);
	}

	@Override
	public void onVideoSizeChange(String peerId, MediaStream stream, int width, int height) {
		Log.d(TAG, "video size change width:" + width + " height:" + height);
	}

	@Override
	public void onVideoReady(String peerId, MediaStream stream) {
		MemberView mv = members.get(peerId);
		if (mv != null) {
			mv.videoReady();
		}
	}

	@Override
	public void onVideoMutedRemotely(String peerId, MediaStream stream, boolean remotelyMuted) {
		MemberView mv = members.get(peerId);
		mv.remotelyMuted(remotelyMuted);
	}

	/**
	 * Returns a new array of peer ids in map order.
	 */
	public String[] getMembers() {
		return members.keySet().toArray(new String[0]);
	}

	/**
	 * One member's tile: the inflated info layout with the stream's SurfaceView placed beneath it,
	 * showing either the video or the picture.
	 */
	private class MemberView extends FrameLayout implements OnInfoChangeListener {

		//  MediaStream related
		boolean local = false;
		MediaStream mediaStream;
		SurfaceView videoSV;

		public int constraintWidth = 0;
		public int constraintHeight = 0;

		String uid;
		MemberInfo info;
		TextView nameTV;
		TextView descTV;
		ImageView pictureIV;

		@SuppressLint("NewApi")
		public MemberView(	View parent,
							final String uid,
							MemberInfo info,
							int layoutId) {

			super(parent.getContext());
			Context c = parent.getContext();

			// The peer id "local" marks the local tile.
			this.local = uid.equals("local");
			this.uid = uid;
			this.info = info;
			info.setListener(this);

			LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root element's layout_ attributes are not applied.
			addView(inflater.inflate(layoutId, null));

			nameTV = (TextView) findViewById(layout_name_id);
			descTV = (TextView) findViewById(layout_description_id);
			pictureIV = (ImageView) findViewById(layout_picture_id);

			// Fills labels and picture from info before the tile is added to the parent.
			onChange();

			((ViewGroup) parent).addView(this);

			// On API 21 and later the local tile is raised above the others.
			if (local && Build.VERSION.SDK_INT >= 21)
				bringToFront();

			// The border is the tile background, a white fill with a stroke; doResizeVideo insets
			// the video by the same width.
			if (borders_width > 0) {
				GradientDrawable border = new GradientDrawable();
				border.setColor(BACKGROUND_COLOR);
				border.setStroke(borders_width, borders_color);
				if (Build.VERSION.SDK_INT < 16) {
					setBackgroundDrawable(border);
				} else {
					setBackground(border);
				}
			}
		}

		public void removeUI() {
			// A member added without a stream has no handler to clear
			if (mediaStream != null)
				mediaStream.setHandler(null);
			removeAllViews();
			ViewGroup parent = (ViewGroup) getParent();
			if (parent != null)
				parent.removeView(this);
		}

		/**
		 * Uses the stream's current ratio; a tile without a stream is left alone.
		 */
		public void resizeVideo() {
			if (mediaStream != null)
				resizeVideo(mediaStream.getVideoRatio());
		}

		public float getRatio() {
			return mediaStream.getVideoRatio();
		}

		/**
		 * Fits the video inside the cell minus borders at its ratio, filling the width first.
		 * Example: cell 400x300, border 5, ratio 16/9 gives room 390x290, height 390/1.777 = 219,
		 * so left margin 5 and top 5+(290-219)/2 = 40.
		 */
		private void doResizeVideo(float ratio, int width, int height) {
			int maxWidth = width - 2*borders_width;
			int maxHeight = height - 2*borders_width;

			int vstreamWidth = maxWidth;
			int vstreamHeight = (int) (vstreamWidth / ratio);

			// Too tall at full width, so the height is capped and the width derived from it.
			if (vstreamHeight > maxHeight) {
				vstreamHeight = maxHeight;
				vstreamWidth = (int) (vstreamHeight * ratio);
			}

			int leftMargin = borders_width + (maxWidth - vstreamWidth) / 2;
			int topMargin = borders_width + (maxHeight - vstreamHeight) / 2;

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(vstreamWidth, vstreamHeight);
			// The miniature shrinks the tile itself to the video plus borders, leaving no
			// letterbox space, so the video sits right at the border.
			if (local && miniLocalView) {
				width = vstreamWidth + 2*borders_width;
				height = vstreamHeight + 2*borders_width;
				// Params are only reset when the size really changes, since setLayoutParams
				// requests a new layout.
				if ((getWidth() != width) || (getHeight() != height)) {
					RelativeLayout.LayoutParams lparams= ((RelativeLayout.LayoutParams) getLayoutParams());
					lparams.width = width;
					lparams.height = height;
					setLayoutParams(lparams);
				}
				leftMargin = borders_width;
				topMargin = borders_width;
			}
			// Equal margins on opposite sides centre the video in the tile.
			params.setMargins(leftMargin, topMargin, leftMargin, topMargin);
			videoSV.setLayoutParams(params);
		}

		/**
		 * Deferred to the next global layout pass, so constraintWidth and constraintHeight, which
		 * resizeMembers sets right after calling resizeVideo, are in place; the listener removes
		 * itself so it runs once.
		 */
		public void resizeVideo(final float ratio) {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// removeGlobalOnLayoutListener is the pre-API 16 name of the same call.
					if (Build.VERSION.SDK_INT < 16) {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					doResizeVideo(ratio, constraintWidth, constraintHeight);
				}
			});
		}

		public void setMediaStream(MediaStream ms) {
			mediaStream = ms;
			// getRender supplies the SurfaceView that shows this stream.
			videoSV = ms.getRender();
			addView(videoSV);

			if (local) {
				showVideo(true);
				// Local video is marked as a media overlay so its surface draws above other video
				// surfaces.
				videoSV.setZOrderMediaOverlay(true);
			} else {
				showVideo(false);
			}

			// Moves the video to child index 0 so the inflated labels and picture draw on top of
			// it.
			detachViewFromParent(indexOfChild(videoSV));
			attachViewToParent(videoSV, 0, videoSV.getLayoutParams());

			resizeVideo();
		}

		public void videoReady() {
			if (mediaStream.hasVideo())
				showVideo(true);
		}

		public void remotelyMuted(boolean muted) {
			if (muted)
				showVideo(false);
			else
				showVideo(true);
		}

		@Override
		public void onChange() {
			// A null picture leaves whatever the ImageView already shows.
			if ((pictureIV != null) && (info.picture != null))
				pictureIV.setImageDrawable(info.picture);

			if (nameTV != null) {
				nameTV.setVisibility(View.INVISIBLE);
				if ((info.name != null) && !info.name.isEmpty()) {
					nameTV.setText(info.name);
					nameTV.setVisibility(View.VISIBLE);
				}
			}

			if (descTV != null) {
				descTV.setVisibility(View.INVISIBLE);
				if ((info.description != null) && !info.description.isEmpty()) {
					descTV.setText(info.description);
					descTV.setVisibility(View.VISIBLE);
				}
			}

			if (miniLocalView && local) {
				if (nameTV != null)
					nameTV.setVisibility(View.GONE);
				if (descTV != null)
					descTV.setVisibility(View.GONE);
			}
		}

		/**
		 * Video and picture are exclusive: one is VISIBLE and the other GONE.
		 */
		private void showVideo(boolean show) {
			if (show) {
				videoSV.setVisibility(View.VISIBLE);
				pictureIV.setVisibility(View.GONE);
			} else {
				pictureIV.setVisibility(View.VISIBLE);
				videoSV.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lets a MemberInfo tell its tile to refresh; setListener replaces any earlier listener, so a
	 * re-added peer's new tile takes over.
	 */
	private interface OnInfoChangeListener {

		public void onChange();
	}

	/**
	 * Per-peer display data; text starts empty and picture starts from the default drawable if one
	 * was set before this info was created.
	 */
	private class MemberInfo {

		String name = "";
		String description = "";
		Drawable picture = null;
		OnInfoChangeListener listener;

		MemberInfo() {
			// Read only here, so a later default does not reach existing members.
			if (drawable_picture_id != 0) {
				picture = getResources().getDrawable(drawable_picture_id);
			}
		}

		public void setName(final String name) {
			this.name = name;
			if (listener != null) {
				listener.onChange();
			}
		}

		public void setDescription(final String description) {
			this.description = description;
			if (listener != null) {
				listener.onChange();
			}
		}

		public void setPicture(final Drawable picture) {
			this.picture = picture;
			if (listener != null) {
				listener.onChange();
			}
		}

		public void setListener(OnInfoChangeListener listener) {
			this.listener = listener;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public Drawable getPicture() {
			return picture;
		}
	}

	@SuppressLint("NewApi")
	private synchronized void resizeMembers() {
		int width = getWidth();
		int height = getHeight();
		int count = members.size();
		if (miniLocalView && (localView != null)) {
			count--;
		}

		// With count zero this returns 1x1, and columns and lines are never below 1, so the
		// divisions below cannot divide by zero.
		int[] optimized = getOptimizedLineAndColumn(count, width, height);
		int lines = optimized[0];
		int columns = optimized[1];

		int mvwidth = width / columns;
		int mvheight = height / lines;

		int i = 0;
		for (final String key : members.keySet()) {
			final MemberView mv = members.get(key);
			// The miniature local tile is placed after the loop, so it takes no grid slot and does
			// not advance i.
			if (miniLocalView && mv.local) {
				continue;
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			params.width = mvwidth;
			params.height = mvheight;

			int column = i % columns;
			int line = i / columns;
			int top = line*mvheight;
			int left = column*mvwidth;

			// Center last line
			if ((line == lines-1) && ((count % columns) != 0)) {
				left += ((columns - (count % columns)) * mvwidth) / 2;
			}

			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(left, top, 0, 0);
			mv.setLayoutParams(params);
			mv.resizeVideo();
			mv.constraintWidth = mvwidth;
			mv.constraintHeight = mvheight;

			i++;
		}
		
		if (miniLocalView && (localView != null)) {
			if (localViewMuted) {
				localView.setVisibility(View.GONE);
			} else {
				localView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.setMargins(0, 0, 0, 0);
				localView.setLayoutParams(params);
				localView.bringToFront();

				// The miniature must fit in a third of a grid cell; doResizeVideo then shrinks the
				// tile to the video size.
				localView.constraintWidth = (int) (mvwidth * 0.33);
				localView.constraintHeight = (int) (mvheight * 0.33);
				localView.resizeVideo();
			}
		}

		lastWidth = getWidth();
		lastHeight = getHeight();
	}

	/**
	 * Tries every column count from count down to 1, with just enough lines to hold count tiles,
	 * and keeps the layout whose cell has the largest smaller side; on a tie the larger column
	 * count wins, as it is tried first.
	 */
	private int[] getOptimizedLineAndColumn(int count, int width, int height) {
		int optimizedSize = 0;
		int optimizedLine = 1;
		int optimizedColumn = 1;

		for (int i = 0; i < count; i++) {
			int column = count - i;
			int line = (int) Math.ceil((double) count / (double) column);
			int w = width / column;
			int h = height / line;
			int size = Math.min(w, h);

			if (size > optimizedSize) {
				optimizedSize = size;
				optimizedLine = line;
				optimizedColumn = column;
			}
		}
		return new int[] {optimizedLine, optimizedColumn};
	}

	@Override
	protected void onConfigurationChanged(final Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if ((lastWidth != getWidth()) || (lastHeight != getHeight())) {
					if (Build.VERSION.SDK_INT < 16) {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					resizeMembers();
				}
			}
		});
	}

	/**
	 * Mutes audio only; a peer with no tile or no stream is ignored.
	 */
	public void mute(final String peerId) {
		final MemberView mv = members.get(peerId);
		if (mv == null)
			return;
		if (mv.mediaStream != null) {
			mv.mediaStream.muteAudio(true);
		}
	}

	public void unmute(final String peerId) {
		final MemberView mv = members.get(peerId);
		if (mv == null)
			return;
		if (mv.mediaStream != null) {
			mv.mediaStream.muteAudio(false);
		}
	}

	/**
	 * Hides the tile's video and mutes the stream; for the local peer it also sets localViewMuted
	 * and redoes the layout, which hides the miniature even if the local tile has no stream yet.
	 */
	public void muteVideo(final String peerId) {
		final MemberView mv = members.get(peerId);
		if ((mv != null) && (mv.mediaStream != null)) {
			mv.showVideo(false);
			mv.mediaStream.muteVideo(true);
		}
		if (peerId.compareTo("local") == 0) {
			localViewMuted = true;
			resizeMembers();
		}
	}

	/**
	 * For the local peer, clearing localViewMuted and redoing the layout makes the miniature
	 * VISIBLE again.
	 */
	public void unmuteVideo(final String peerId) {
		final MemberView mv = members.get(peerId);
		if ((mv != null) && (mv.mediaStream != null)) {
			mv.showVideo(true);
			mv.mediaStream.muteVideo(false);
		}
		if (peerId.compareTo("local") == 0) {
			localViewMuted = false;
			resizeMembers();
		}
	}
}
