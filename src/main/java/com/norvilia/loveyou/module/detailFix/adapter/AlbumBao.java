/*
 * Holds one album day string; sign() renders it as AlbumBao{albumDay='…'}.
 */
package com.norvilia.loveyou.module.detailFix.adapter;

public class  AlbumBao extends BaseBao {

    public String albumDay;

    @Override
    public String sign() {
        return "AlbumBao{" +
                "albumDay='" + albumDay + '\'' +
                '}';
    }
}
