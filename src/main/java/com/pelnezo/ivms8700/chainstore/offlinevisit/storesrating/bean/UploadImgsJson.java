/*
 * Holds the parsed reply to an image upload. It carries a status code and a Params entry whose url
 * list gives the server addresses of the uploaded images.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean;

import java.util.List;

/**
 * 上传图片返回json的实体类：Params.url为图片在服务器上的地址
 */
public class UploadImgsJson {
    private int Status;
    private ParamsEntity Params;

    public int getStatus() {
        return Status;
    }

    public ParamsEntity getParams() {
        return Params;
    }

    public static class ParamsEntity {
        private List<String> url;

        public List<String> getUrl() {
            return url;
        }
    }
}
