/*
 * Wraps the generated DriverShiftApi client for driver shift calls: posting a travel, fetching a
 * checklist and posting a checklist. Each method builds a new client, sets the base path and an
 * api_key header from the stored JWT, and passes the outcome to the caller's callback. Any
 * exception raised while building or sending the request goes to the callback's onError instead of
 * propagating.
 */
package fi.dallatra.ape;

import android.util.Log;

import com.android.volley.VolleyError;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.models.DallatraVehicleJwtModel;

import java.util.Objects;

import org.openapitools.client.api.DriverShiftApi;
import org.openapitools.client.model.Checklist;
import org.openapitools.client.model.DriverShiftTravelCollection;

public class ShiftApiService {

    /**
     * One onError takes the request's VolleyError, the other an exception raised during setup.
     */
    public interface PostTravelCallBack{
        public void onError(VolleyError error);
        public void onError(Exception exception);
        public void onSuccess(DriverShiftTravelCollection travelCollection);
    }
    interface GetCheckListCallback{
        public void onError(Exception exception);
        public void onSuccess(Checklist checklist);
    }
    interface PostCheckListCallback{
        public void onError(Exception exception);
        public void onSuccess(Checklist checklist);
    }
    public ShiftApiService(){

    }

    public void postTravel(PostTravelCallBack callBack,DallatraVehicleJwtModel vehicle, int travelId){
        try {
            // The token comes from getJwtTokenVariables; if it returns null, requireNonNull throws
            // and the catch reports it through onError.
            DallatraVehicleJwtModel model = DallatraVehicleJwtModel.getJwtTokenVariables();
            DriverShiftApi api = new DriverShiftApi();
            api.setBasePath("https://taxiserver.example");
            api.addHeader("api_key",Objects.requireNonNull(model).getJwt().toString());
            api.driverShiftIdTravelPost(travelId,callBack::onSuccess, callBack::onError);
        }catch (Exception ex){
            callBack.onError(ex);
        }
    }
    public void getChecklist(GetCheckListCallback callback ,DallatraVehicleJwtModel vehicle, String shiftId){
        try {
            DallatraVehicleJwtModel model = DallatraVehicleJwtModel.getJwtTokenVariables();
            DriverShiftApi api = new DriverShiftApi();
            api.setBasePath("https://taxiserver.example");
            api.addHeader("api_key",Objects.requireNonNull(model).getJwt().toString());
            api.driverShiftChecklistGet(shiftId,callback::onSuccess, callback::onError);
        }catch (Exception ex){
            callback.onError(ex);
        }
    }
    public void postChecklist(PostCheckListCallback callback ,Checklist checklist){
        try {
            // The shift id comes from the current session of the comm object "apecomm0"; if no
            // shift session exists, the exception is reported through onError.
            ApeComm comm = AppGlobals.Comm.get("apecomm0");
            ApeComm.SessionInfo sessionInfo = comm.getSessionInfo();
            Log.wtf("Session",sessionInfo.driverShiftSession.toString());
            DallatraVehicleJwtModel model = DallatraVehicleJwtModel.getJwtTokenVariables();
            DriverShiftApi api = new DriverShiftApi();
            api.setBasePath("https://taxiserver.example");
            api.addHeader("api_key",Objects.requireNonNull(model).getJwt().toString());
            // The same shift id goes into the checklist body and the request path, so the two
            // always match.
            checklist.setDriverShiftId(sessionInfo.driverShiftSession.getId());
            api.driverShiftIdChecklistPost(sessionInfo.driverShiftSession.getId(),checklist,callback::onSuccess, callback::onError);
        }catch (Exception ex){
            callback.onError(ex);
        }
    }
}
