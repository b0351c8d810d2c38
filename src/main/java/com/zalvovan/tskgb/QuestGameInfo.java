/*
 * Holds one quest integer inside an NmssSvInt, set on construction and read back through
 * getValue2.
 */
package com.zalvovan.tskgb;

import nmss.app.NmssSvInt;

/**
 * Description : 퀘스트 정보 클래스
 */
class QuestGameInfo {

    NmssSvInt Value2;

    public QuestGameInfo( int _Value2 ) {
        Value2 = new NmssSvInt();
        Value2.set(_Value2);
    }
    public int getValue2(){
        return Value2.get();
    }

}
