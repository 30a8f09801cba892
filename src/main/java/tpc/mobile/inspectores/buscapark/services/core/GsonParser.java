package tpc.mobile.inspectores.buscapark.services.core;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the response body with Gson into resultClass; date fields must use the pattern yyyy-MM-dd
 * HH:mm:ss.
 */
public class GsonParser<R extends Result> implements JsonParser<R> {

    private static final String tag = "GsonParser";

    private final Class<R> resultClass;
    private Gson gson;
    private GsonBuilder gsonb = new GsonBuilder();

    public GsonParser(Class<R> resultClass) {
        this.resultClass = resultClass;
        // Se configura el formato que maneja el JSON de donde parsea
        gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
        gson = gsonb.create();
    }

    @Override
    public R parse(InputStream response) throws ParseResultException {
        String result = convertStreamToString(response);
        R value = null;
        try {
            // Going through JSONObject first rejects bodies that are not a single JSON object, so
            // they raise ParseResultException before Gson runs.
            JSONObject jsonResult = new JSONObject(result);
            Log.v(tag, jsonResult.toString(4));
            value = gson.fromJson(jsonResult.toString(), resultClass);
        } catch (JSONException e) {
            throw new ParseResultException(e.getMessage(), e);
        }

        return value;
    }

    /**
     * convertir el inputstream a un String
     *
     * @param is es el Inputstream a convertir a un String.
     * @return el contenido completo del stream como string.
     */
    public String convertStreamToString(InputStream is) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream makes next() throw NoSuchElementException.
        return new Scanner(is).useDelimiter("\\A").next();
    }
}
