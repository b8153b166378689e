package fi.dallatra.ape.comm;

/**
 * Callbacks for server messages. Each handler overrides only the ones it was registered for, so
 * every method does nothing by default. Payloads arrive decoded from Base64 unless noted.
 */
public interface IApeCommHandler {
    // The reply of a one-shot request: the command and all fields ([0] is the command), or
    // (null, null) when no reply came.
    default void handleTmcp(String msgId, String[] allParams) {}

    default void handleIMsg(boolean known, String senderYID, String subject, String message) {}

    default void handleTdsOrder(String orderXml) {}

    default void handleFILE_GET(String fileName) {}

    default void handleOpenOrders(String openOrdersXml) {}

    default void handleOrderRelease(String orderId) {}

    default void handlePreOrders(String preOrders) {}

    default void handleBulletins(String bulletins) {}

    default void handleStationInfo(String stationInfoJson) {}

    default void handlePhoneBook(String phoneBookXml) {}

    // The account report, or the text of a FAIL reply.
    default void handleAccountReport(String report) {}

    default void handleFeeTable(String feeTable) {}

    // The name of the file the locations were written to.
    default void handleLocationsUpdate(String fileName) {}

    default void handleAppVersionUpdate(int versionCode, String url) {}

    default void handleGetOrdersDigest(String digest) {}

    default void handleOrderOfferedRemove(String orderId) {}

    default void handleOrderRemove(String orderId) {}

    default void handleMyStatus(String statusXml) {}

    // The name of the CSV file written; isChangeUpdate is true for a single reservation.
    default void handleSQLiteUpdateCSV(String fileName, boolean isChangeUpdate) {}

    default void handleChangeUpdateSqlite(String exportSystemId) {}

    // ("NOTFOUND", 0) when the server has no such receipt.
    default void handleGetReceipt(String travelId, float price) {}

    default void handleFuelReport(String report) {}

    default void handleVCardInfo(String vCardInfoXml) {}

    default void handleKalustoFeaturesHandler(String features) {}

    default void handleLatestTravels(String latestTravelsXml) {}

    default void handleLatestReceipts(String latestReceiptsXml) {}

    // All fields of the reply, [0] being the command.
    default void handleMobilePayment(String[] fields) {}

    default void handleMobilePaymentCancel(String uuid) {}
}
