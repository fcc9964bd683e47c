/*
 * Holds one version-check answer as four strings: latest version, update mode flag, package
 * address and release notes; nothing here parses or compares them.
 */
package com.android.hsyApp.util.update;

/**
 * 服务器返回的版本信息.
 */
public class UpdataInfo {
	// 最新版本号
	private String version;
	// 更新方式：1 可选（只在手动检查时提示），2 强制
	private String flag;
	// 新版安装包地址
	private String url;
	// 更新说明
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
