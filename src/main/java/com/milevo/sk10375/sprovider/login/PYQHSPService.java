/*
 * Declares callback interfaces for login, logout, game exit, terms, account mapping, payment,
 * messaging, data reload and missions, together with a service whose methods take those callbacks.
 * In the code as it stands, every void method returns at once without calling the listener it
 * receives, and every query returns a fixed value. A caller that waits on a callback therefore
 * gets none. The service keeps no fields, so its methods can be called in any order and with any
 * arguments, null included.
 */
package com.milevo.sk10375.sprovider.login;

import java.util.ArrayList;

public class PYQHSPService {

  // --------------------------------------------------
  //
  // Listener to control.
  //
  // --------------------------------------------------

  public interface ILoginListener {
    /**
     * A listener learns the outcome through either onLoginSuccess with a UserData or onLoginFailed
     * with an int error code; friend lists come separately, split into out-of-app and in-app
     * lists.
     */
    public void onLoginSuccess(UserData userData);
    public void onLoginFailed(int errorCode);
    public void onGetFriendOutApp(ArrayList<UserData> friendList);
    public void onGetFriendInApp(ArrayList<UserData> friendList);
    public void onCGPRewardedListener();
    public void onCGPExistListener();
  }

  public interface ILogoutListener {
    public void onLogoutSuccess();
    public void onLogoutFailed(int errorCode);
  }

  public interface IGameoutListener {
    public void onGameoutSuccess();
    public void onGameoutFailed(int errorCode);
  }

  public interface IShowTermsListener {
    public void onConfirmTerms();
  }

  public interface IMappingAccountListener {
    public void onMappingAccountSuccess();
    /**
     * A mapping failure carries a long token along with the error code.
     */
    public void onMappingAccountFailed(int errorCode, long accessToken);
  }

  public interface IPaymentListener {
    public void onGetSuccessInfoSuccess();
    /**
     * A successful purchase reports four strings that identify the transaction, not a UserData.
     */
    public void onPurchageSuccess(String mid, String productCode, String productName, String tid);
    public void onPurchageFailed(boolean isCance);
    public void onGetRequestInfoFailed();
  }

  public interface ISendMessageListener {
    public void onSendMessageSuccess();
    public void onSendMessageFailed(int finalResult);
  }

  public interface IReloadDataListener {
    public void onReloadFriendOutApp(ArrayList<UserData> friendList);
    public void onReloadFriendInApp(ArrayList<UserData> friendList);
    public void onReloadDataSuccess(UserData userData);
    public void onReloadDataFailed(int errorCode);
  }

  public interface IOnMissionComplete {
    public void onMissionComplete(String mission);
  }

  // --------------------------------------------------
  //
  // Login API
  //
  // --------------------------------------------------

  public void login(final ILoginListener listerner) {}

  /**
   * Like every void method here, logout ignores accountType and never calls the listener's success
   * or failure method.
   */
  public void logout(final ILogoutListener listener, int accountType) {
  }

  public void gameout(final IGameoutListener listener) {
  }

  public void showTerms(final IShowTermsListener listener) {
  }

  public void mappingAccount(final IMappingAccountListener listener, int accountType, boolean needReload) {

  }


  // --------------------------------------------------
  //
  // Payment API
  //
  // --------------------------------------------------

  public void closePurchage() {
  }

  /**
   * The four purchase overloads add quantity, price, then coin value and country code in turn;
   * none of them reaches the listner argument.
   */
  public void purchase(final String productCode, final IPaymentListener listner) {
  }

  public void purchase(final String productCode, final int productNumber, final IPaymentListener listner) {
  }

  public void purchase(final String productCode, final int productNumber, final int price, final IPaymentListener listner) {
  }

  public void purchase(final String itemId, final int amount, final int coinValue, final String countryCode, final IPaymentListener listner) {
  }

  public void autoItemDelivery(final IPaymentListener listener) {
  }

  public void requestProductInfos(final IPaymentListener listener) {
  }

  public void finishItemDelivery() {
  }

  public void goCenter() {
  }



  // --------------------------------------------------
  //
  // Promotion API
  //
  // --------------------------------------------------

  public int getPromotionState() {
    // Always 0, whether or not completePromotion or laungchPromotion has been called, because
    // neither records anything.
    return 0;
  }

  public void completePromotion() {

  }

  public void laungchPromotion() {

  }

  // --------------------------------------------------
  //
  // Message API
  //
  // --------------------------------------------------

  public void sendMessage(final String userId, final String userMsg, final ISendMessageListener listener) {

  }


  // --------------------------------------------------
  //
  // ETC API
  //
  // --------------------------------------------------

  public String getRewardCode() {
    // Returns an empty string, while getRewardValue returns "0", so Integer.parseInt on the value
    // gives 0 rather than throwing.
    return "";
  }

  public String getRewardValue() {
    return "0";
  }

  public String getCGPButtonUrl() {
    return "";
  }

  public void checkPromotion(final boolean isEnterLogin) {

  }

  public boolean isCheckingPromotion() {
    // Stays false even right after checkPromotion(true), since checkPromotion sets no state.
    return false;
  }


  public void blockMessage() {

  }

  /**
   * Neither reload callback is invoked, so onReloadDataSuccess never delivers fresh data.
   */
  public void reloadData(final IReloadDataListener listener) {

  }

  public int getAnalyticsState() {
    return 0;
  }

  public String getPromotionBtnImgPath() {
    return "";
  }

  public void laungchToastPromotion(IOnMissionComplete missonCompleteListener) {

  }

  /**
   * The listener is not stored, so a later setMission or laungchToastPromotion triggers no
   * onMissionComplete.
   */
  public void setMissionCompleteListener(IOnMissionComplete listener) {

  }

  public void setMission() {

  }

  public void loginFirstAction(int orientation) {

  }
}
