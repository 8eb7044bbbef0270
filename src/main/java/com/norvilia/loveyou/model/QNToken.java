/*
 * Serializable pair of a photo string and a token string.
 */
package com.norvilia.loveyou.model;

public class QNToken extends GsonBean {
    public String photo;
    public String token;
}
