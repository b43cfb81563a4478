package com.app.EdugorillaTest1.Modals;

/**
 * The backend's envelope: {"status":bool,"msg":text,"result":{"data":...}}. The data is handed on as
 * JSON text (object, array or plain value).
 */
public class Response {
    private boolean status;
    private String msg;
    private Result result = new Result();

    public Response(boolean status, String msg, String data) {
        this.status = status;
        this.msg = msg;
        this.result.data = data;
    }

    public boolean getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String data;

        public String getData() {
            return data;
        }
    }
}
