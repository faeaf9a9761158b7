/*
 * Wraps one AdapterResponse for diagnostics and converts its error parcel to AdErrorInfo once, at
 * construction, so toJson and toString reuse it. toJson copies the adapter name, the latency,
 * every credential entry and the error into a JSONObject. toString prints that object with an
 * indent of 2, or returns a fixed message if building the JSON throws.
 */
package unnamed;

import androidx.annotation.RecentlyNonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates a diagnostic for a single Adapter response.
 */
public final class AdDiagnostics {

    public final AdapterResponse adResponse;
    public final AdErrorInfo adError;

    public AdDiagnostics(AdapterResponse adResponse) {
        this.adResponse = adResponse;
        AdErrorParcel responseAdError = adResponse.error;
        this.adError = responseAdError == null ? null : responseAdError.toAdError();
    }

    @RecentlyNonNull
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("Adapter", adResponse.adapterName);

        json.put("Latency", adResponse.latency);

        JSONObject credentialsJson = new JSONObject();

        for (String key : adResponse.credentials.keySet()) {
            credentialsJson.put(key, adResponse.credentials.get(key));
        }

        json.put("Credentials", credentialsJson);

        AdErrorInfo adError = this.adError;
        if (adError == null) {
            // The string "null" keeps the "Ad Error" key in the output, because a Java null value
            // would make JSONObject.put drop the key.
            json.put("Ad Error", "null");
        } else {
            json.put("Ad Error", adError.toJson());
        }

        return json;
    }


    @Override
    @RecentlyNonNull
    public String toString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            return "Error forming toString output.";
        }
    }
}
