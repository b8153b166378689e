package fi.dallatra.ape;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fi.dallatra.ape.release";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 144;
  public static final String VERSION_NAME = "1.44";
  public static final String API_SERVER_URL = "https://api-server.example";
  public static final String URL_GET_EXTRAPAR = "https://intranet.example/ajax/Kyydinvalitys/getOrderExtraPar.php";
  public static final String URL_GET_VERSION = "https://intranet.example/ajax/androidAPE/getVersion.php";
  public static final String URL_PREFIX = "https://intranet.example/ajax/androidAPE/";
  public static final String URL_UPDATE_EXTRAPAR = "https://intranet.example/ajax/Kyydinvalitys/updateOrderExtraPar.php";
}
