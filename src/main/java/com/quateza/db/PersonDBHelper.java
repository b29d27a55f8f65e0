package com.quateza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户信息数据库. person 表只存一行 (id 为 1), 列顺序与 PersonDBManager 的插入语句一致.
 */
public class PersonDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "jiujiu_person.db";
    private static final int DB_VERSION = 1;

    public PersonDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists person("
                + "id integer primary key,"
                + "u_id varchar, u_account varchar, u_phone varchar, u_phone_token varchar,"
                + "u_remark varchar, pos_password varchar, u_avatar varchar,"
                + "u_status integer, u_type integer,"
                + "u_id_number varchar, u_hide_idCard varchar, u_real_name varchar,"
                + "u_card_frontal varchar, u_card_opposite varchar, u_bank_img varchar,"
                + "u_card_bank_img varchar, u_bank_card varchar, u_bank_card_phone varchar,"
                + "u_bank_name varchar, u_bank_provice varchar, u_bank_city varchar,"
                + "u_bank_network varchar,"
                + "u_auth_status integer, u_auto_auth integer,"
                + "u_auto_auth_mess varchar, u_auth_notes varchar, u_area_code varchar,"
                + "u_deposit_type varchar, u_deposit_status varchar, u_deposit_notes varchar,"
                + "u_deposit_money varchar, u_agent_id varchar, u_from_type varchar,"
                + "pro_name varchar, city_name varchar, branch_name varchar,"
                + "is_bind integer, transeform_user_status integer, personal_icon_limit integer,"
                + "online_request_device integer, has_password varchar, is_pay_money integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists person");
        onCreate(db);
    }
}
