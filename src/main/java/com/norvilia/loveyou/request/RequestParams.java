/*
 * Chainable string-keyed argument bag; get casts unchecked, so a wrong type fails only where the
 * caller assigns the result.
 */
package com.norvilia.loveyou.request;

import java.util.HashMap;

public class RequestParams {

    HashMap<String,Object> params = new HashMap<>();


    public RequestParams put(String key,Object value){
        params.put(key,value);
        return this;
    }


    public<T> T get(String key){
        return (T)params.get(key);
    }

}
