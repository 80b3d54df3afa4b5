package com.obsavel.videoeditor.model;

/**
 * One video of the recommended-videos feed: the video, its author, and how the list shows it
 * (like state -1 until read from the local record, 0 not liked, 1 liked; loading/playing; row).
 */
public class RecommendVideo {

	public static class VideoInfo {
		private String id;
		private String videoUrl;
		private String thumbnailUrl;
		private String webSite;
		private String likeCount;
		private long time;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}

		public String getThumbnailUrl() {
			return thumbnailUrl;
		}

		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}

		public String getWebSite() {
			return webSite;
		}

		public void setWebSite(String webSite) {
			this.webSite = webSite;
		}

		public String getLikeCount() {
			return likeCount;
		}

		public void setLikeCount(String likeCount) {
			this.likeCount = likeCount;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}
	}

	public static class UserInfo {
		private String userId;
		private String name;
		private String fullName;
		private String avatarUrl;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		/** The user's account name, as shown on the video. */
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setFullName(String fullName) {
			this.fullName = fullName;
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}

		public void setAvatarUrl(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}
	}

	public VideoInfo videoInfo = new VideoInfo();
	public UserInfo userInfo = new UserInfo();
	private int likeState = -1;
	private boolean loading;
	private boolean playing;
	private int position;

	public int getLikeState() {
		return likeState;
	}

	public void setLikeState(int likeState) {
		this.likeState = likeState;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
