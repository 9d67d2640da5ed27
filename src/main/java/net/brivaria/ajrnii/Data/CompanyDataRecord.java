/*
 * Holds one company account's fields as strings, set once through the constructor with no parsing
 * or checks, so nulls and empty strings are stored as given. Only id, name, company_name and
 * image_profile are public; the other fields are visible only inside the package.
 */
package net.brivaria.ajrnii.Data;

public class CompanyDataRecord {

    public String id,name,company_name,image_profile;
    String user_id,status,email,mobile,licence,expire_at,
            package_id,email_verified_at,sms_verified,verified,verified_office,type,is_accountant,
            type_usage,is_enable,api_token,device_token,lang,sms_code,created_at,updated_at,
            last_activity,password_token,package_expire_at,deleted_at;

    /**
     * The 29 parameters follow a different order from the field declarations, ending with user_id,
     * status and expire_at, so callers must pass values in this parameter order. Since every
     * parameter is a string, a swapped pair still compiles.
     */
    public CompanyDataRecord(
            String id, String name, String company_name, String email, String package_id, String email_verified_at,
            String mobile, String sms_verified, String verified, String verified_office, String image_profile,
            String licence, String type, String is_accountant, String type_usage, String is_enable, String api_token,
            String device_token, String lang, String sms_code, String created_at, String updated_at,
            String last_activity, String password_token, String package_expire_at, String deleted_at,
            String user_id, String status, String expire_at
    ) {

        this.id = id;
        this.name = name;
        this.company_name=company_name;
        this.email=email;
        this.package_id=package_id;
        this.email_verified_at=email_verified_at;
        this.mobile=mobile;
        this.sms_verified=sms_verified;
        this.verified=verified;
        this.verified_office=verified_office;
        this.image_profile=image_profile;
        this.licence=licence;
        this.type=type;
        this.is_accountant=is_accountant;
        this.type_usage=type_usage;
        this.is_enable=is_enable;
        this.api_token=api_token;
        this.device_token=device_token;
        this.lang=lang;
        this.sms_code=sms_code;
        this.created_at=created_at;
        this.updated_at=updated_at;
        this.last_activity=last_activity;
        this.password_token=password_token;
        this.package_expire_at=package_expire_at;
        this.deleted_at=deleted_at;
        this.user_id=user_id;
        this.status=status;
        this.expire_at=expire_at;

    }
}
