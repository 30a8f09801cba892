/*
 * Turns a response stream into an instance of the given result class with Jackson, reading dates
 * as yyyy-MM-dd HH:mm:ss. A new ObjectMapper is built on each call, and any mapping failure is
 * printed and rethrown as ParseResultException with the original as cause.
 */
package tpc.mobile.inspectores.buscapark.services.core;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.text.SimpleDateFormat;

public class JacksonParser<R extends Result> implements JsonParser<R> {

    private Class<R> resultClass;

    public JacksonParser(Class<R> resultClass) {
        this.resultClass = resultClass;
    }

    @Override
    public R parse(InputStream response) throws ParseResultException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        R value = null;
        try {
            value = mapper.readValue(response, resultClass);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParseResultException(e);
        }
        return value;
    }
}
