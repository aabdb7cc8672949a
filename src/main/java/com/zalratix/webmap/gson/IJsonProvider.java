package com.zalratix.webmap.gson;

/** JSONプロバイダーインターフェース */
public interface IJsonProvider {

    /** @return JSON文字列を返す */
    String getJSON();
}
