package com.zallera.android.data.parser;

import com.zallera.android.data.ErrorData;

import java.io.IOException;

/********************************************************************
 *   json 파서 설계
 ******************************************************************** */
public interface BasicParser {
    /**
     * json 문자열을 파싱한다.
     *
     * @return 파싱 결과 코드
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public int parse(String json) throws IllegalArgumentException, IOException;

    /**
     * 파서 인스턴스가 에러를 담고 있는지 체크
     *
     * @return true : 에러
     */
    public boolean isError();

    /**
     * 에러가 있으면 에러를 반환
     */
    public ErrorData getErrorData();
}
