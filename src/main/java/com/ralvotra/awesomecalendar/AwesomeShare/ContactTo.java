package com.ralvotra.awesomecalendar.AwesomeShare;

/**
 * One phone contact in the share list. equals is not overridden: lists remove a contact by
 * identity.
 */
public class ContactTo {

	private String name;
	private String phone;
	private String originalPhone;
	private String phoneWithCountryCode;
	private boolean awesome;
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOriginalPhone() {
		return originalPhone;
	}

	public void setOriginalPhone(String originalPhone) {
		this.originalPhone = originalPhone;
	}

	public String getPhoneWithCountryCode() {
		return phoneWithCountryCode;
	}

	public void setPhoneWithCountryCode(String phoneWithCountryCode) {
		this.phoneWithCountryCode = phoneWithCountryCode;
	}

	public boolean isAwesome() {
		return awesome;
	}

	public void setAwesome(boolean awesome) {
		this.awesome = awesome;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
