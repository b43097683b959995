/*
 * Read-only pair of startup switches, the server mode and the log output flag, which
 * SdkBootstrap.applyConfig copies into SdkEnvironment.serverMode and LogUtil during init. The
 * nested builder keeps its own copies of both flags, each defaulting to false. build creates a new
 * config from them each time, so one builder can be changed and built again.
 */
package com.dallatro.publisher.core.config;

import androidx.annotation.Keep;

/**
 * sdk配置
 */
@Keep
public class PublishSdkConfig {
	@Keep
	private boolean serverMode = false;// 服务器运行模式:true测试服务器,false正式服务器
	@Keep
	private boolean logEnable = false;// log打印开关:false关闭,true打开

	@Keep
	public PublishSdkConfig(boolean serverMode, boolean logEnable) {
		this.serverMode = serverMode;
		this.logEnable = logEnable;
	}

	@Keep
	public boolean isServerMode() {
		return this.serverMode;
	}

	@Keep
	public boolean isLogEnable() {
		return this.logEnable;
	}

	@Keep
	public static class builder {
		@Keep
		private boolean serverMode = false;// 服务器运行模式:true测试服务器,false正式服务器
		@Keep
		private boolean logEnable = false;// log打印开关:false关闭,true打开

		@Keep
		public builder setServerMode(boolean serverMode) {
			this.serverMode = serverMode;
			return this;
		}

		@Keep
		public builder setLogEnable(boolean logEnable) {
			this.logEnable = logEnable;
			return this;
		}

		@Keep
		public PublishSdkConfig build() {
			return new PublishSdkConfig(this.serverMode, this.logEnable);
		}
	}
}
