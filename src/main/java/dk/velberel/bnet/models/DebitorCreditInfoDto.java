/*
 * Holds the user's direct debit mandate as a bean of private fields with getters and setters.
 * Because it is Serializable, it can be carried in a Bundle or an Intent extra.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;

/**
 * The SEPA direct debit mandate of the user: bank account and whether automatic withdrawal is
 * allowed.
 */
public class DebitorCreditInfoDto implements Serializable {
    private String UserFullName;
    private String BankName;
    private String BankAccountNumber;
    private String BankIdentificationNumber;
    /**
     * Defaults to false until it is set.
     */
    private boolean AllowAutoWithdrawal;
    /**
     * Null until a value is filled in; this class has a getter for it but no setter.
     */
    private Date DateAutoWithdrawalWasAccepted;

    public String getUserFullName() {
        return UserFullName;
    }

    public void setUserFullName(String userFullName) {
        UserFullName = userFullName;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public String getBankAccountNumber() {
        return BankAccountNumber;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        BankAccountNumber = bankAccountNumber;
    }

    public String getBankIdentificationNumber() {
        return BankIdentificationNumber;
    }

    public void setBankIdentificationNumber(String bankIdentificationNumber) {
        BankIdentificationNumber = bankIdentificationNumber;
    }

    public boolean isAllowAutoWithdrawal() {
        return AllowAutoWithdrawal;
    }

    public void setAllowAutoWithdrawal(boolean allowAutoWithdrawal) {
        AllowAutoWithdrawal = allowAutoWithdrawal;
    }

    public Date getDateAutoWithdrawalWasAccepted() {
        return DateAutoWithdrawalWasAccepted;
    }
}
