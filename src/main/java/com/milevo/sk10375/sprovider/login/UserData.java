/*
 * Holds one user's profile in public mutable fields, each with a matching getter and setter. The
 * seven-argument constructor fills every field except supported_device, which stays false.
 * toString joins most fields into one readable line.
 */
package com.milevo.sk10375.sprovider.login;

public class UserData {

  /**
   * Starts at 0 when the no-argument constructor is used; the other constructor overwrites it with
   * mType.
   */
  public int accountType = 0;
  public String userId;
  public String originalUserId;
  public String pushId;
  public String nickName;
  public String profileUrl;
  public boolean kakaoMessageBlock;
  public boolean supported_device;


  public int getAccountType() {
    return accountType;
  }

  public void setAccountType(int accountType) {
    this.accountType = accountType;
  }

  public UserData() {}

  /**
   * mOriginal becomes originalUserId and mIsblock becomes kakaoMessageBlock.
   */
  public UserData(String mUserId, String mOriginal, String mPushId, String mNickName, String mProUrl, boolean mIsblock, int mType) {
    userId = mUserId;
    originalUserId = mOriginal;
    pushId = mPushId;
    nickName = mNickName;
    profileUrl = mProUrl;
    kakaoMessageBlock = mIsblock;
    accountType = mType;
  }

  public String getUserId() {
    return this.userId;
  }
  public void setUserId(final String mUserId) {
    this.userId = mUserId;
  }
  public String getPushId() {
    return this.pushId;
  }
  public void setPushId(final String mPush) {
    this.pushId = mPush;
  }
  public String getNickName() {
    return this.nickName;
  }
  public void setNickName(final String mNickName) {
    this.nickName = mNickName;
  }
  public String getProfileUrl() {
    return this.profileUrl;
  }
  public void setProfileUrl(final String mProfileUrl) {
    this.profileUrl = mProfileUrl;
  }
  public boolean isKakaoMessageBlock() {
    return this.kakaoMessageBlock;
  }
  public void setKakaoMessageBlock(final boolean mKakaoBlock) {
    this.kakaoMessageBlock = mKakaoBlock;
  }
  public String getOriginalUserId() {
    return this.originalUserId;
  }
  public void setOriginalUserID(final String originalUserId) {
    this.originalUserId = originalUserId;
  }
  public boolean isSupported_device() {
    return this.supported_device;
  }
  public void setSupported_device(final boolean supported_device) {
    this.supported_device = supported_device;
  }

  /**
   * Leaves out accountType and originalUserId, and prints null fields as "null"; new UserData()
   * gives "userId: null pushId: null nickName: null profileUrl: null isKakaBlock: false
   * supported_device: false".
   */
  public String toString() {
    String result = "";
    result += "userId: " + this.userId;
    result += " pushId: " + this.pushId;
    result += " nickName: " + this.nickName;
    result += " profileUrl: " + this.profileUrl;
    result += " isKakaBlock: " + this.kakaoMessageBlock;
    result += " supported_device: " + this.supported_device;
    return result;
  }
}
