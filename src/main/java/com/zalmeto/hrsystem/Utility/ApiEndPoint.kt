/*
 * Builds, once per process when the companion object is first touched, the fixed set of
 * web-service addresses and action names the app uses, plus a label describing the device. A
 * hard-coded environment string picks one of four base hosts for the HR service and one of four
 * for the WCS service; each gets "/api/" appended, and per-area base addresses are then built by
 * plain string concatenation. Kotlin runs a companion object's property initializers and init
 * blocks in source order, so the first init block must stay above every property that reads
 * HR_SERVER or WCS_SERVER. The second init block fills the action names, notification-service
 * addresses and device label declared before it. Every public value can be read from anywhere, but
 * only this class can assign it.
 */
package com.zalmeto.hrsystem.Utility

import android.os.Build
import java.util.Locale

/**
 * Holds no instance state; every value lives in the companion, so callers read it as
 * ApiEndPoint.NAME without creating an instance.
 */
class ApiEndPoint {
    /**
     * The companion's fields are set up together the first time any of its members is used, so all
     * derived addresses reflect the environment string as it was compiled in.
     */
    companion object {
        /**
         * Candidate root hosts, one per environment; declared without an initializer, so the init
         * block below must assign each before anything reads it. Nothing outside the selection
         * chains uses them.
         */
        private var LOCAL: String
        private var DEV: String
        private var BETA: String
        private var PRD: String
        private var LOCALWCS: String
        private var DEVWCS: String
        private var BETAWCS: String
        private var PRDWCS: String

        /**
         * The chosen root hosts; each is a private val assigned exactly once by the matching
         * if/else chain in the init block.
         */
        private val SERVER: String
        private val SERVERWCS: String
        /**
         * Both end in "/api/" with a trailing slash, which is why the area names appended later
         * ("employee", "absence" and so on) carry no leading slash.
         */
        private val HR_SERVER: String
        private val WCS_SERVER: String

        /**
         * Must stay above the area base properties such as HR_EMPLOYEE, because their initializers
         * run in source order and read HR_SERVER and WCS_SERVER, which this block sets.
         */
        init {

            // The BETA and PRD strings are identical, so choosing either environment gives the
            // same HR host; LOCAL is a plain http address on a numeric IP.
            LOCAL = "http://10.1.24.207/hrsystem"
            DEV = "https://hr-api-qa.example"
            BETA = "https://hr-api.example:8889"
            PRD = "https://hr-api.example:8889"

            // The local WCS path differs from the local HR one only by its "wcs" suffix; the BETA
            // and PRD WCS values are identical, and the DEV WCS value is the same string as the
            // DEV HR value.
            LOCALWCS = "http://10.1.24.207/hrsystemwcs"
            DEVWCS = "https://hr-api-qa.example"
            BETAWCS = "https://wcs-api.example"
            PRDWCS = "https://wcs-api.example"

            // Selects which backend environment the app talks to
            val enviroment = "PRD"
            SERVER = if ((enviroment == "DEV")) {
               DEV
            } else if ((enviroment == "BETA")) {
                BETA
            } else if ((enviroment == "PRD")) {
                PRD
            } else
            {
                LOCAL
            }

            SERVERWCS = if ((enviroment == "DEV")) {
                DEVWCS
            } else if ((enviroment == "BETA")) {
                BETAWCS
            } else if ((enviroment == "PRD")) {
                PRDWCS
            } else {
                LOCALWCS
            }

            HR_SERVER = "$SERVER/api/"
            WCS_SERVER = "$SERVERWCS/api/"
        }

        /** ------------------------------------ Employee ------------------------------------------ **/
        val HR_EMPLOYEE: String = HR_SERVER + "employee"
        /**
         * Action-name properties like this have no initializer and a private setter, so the second
         * init block must assign each one. Each holds only a bare name such as "Login", with no
         * slash or host, and nothing in this class joins it to HR_EMPLOYEE.
         */
        var HR_EMPLOYEE_Login: String
            private set
        var HR_EMPLOYEE_Logout: String
            private set
        var HR_EMPLOYEE_UpdateLoginTimeWhenOpenTheApplication: String
            private set
        var HR_EMPLOYEE_GetEmpData: String
            private set
        var HR_EMPLOYEE_UpdatePMTelpEmployee: String
            private set
        var HR_EMPLOYEE_UpdateAcceptWaNotif: String
            private set
        var HR_EMPLOYEE_AccountType: String
            private set
        var HR_EMPLOYEE_ChangePasswordNonAd: String
            private set
        val VERSION_MOBILE: String = HR_EMPLOYEE + "/versionmobile"

        /** ------------------------------------ UnattendancePlanning ------------------------------------------ **/
        val HR_UNATTENDANCE_PLANNING: String = HR_SERVER + "unattendanceplanning"
        /**
         * Same pattern as the employee names: bare strings assigned in the second init block, kept
         * separate from the HR_UNATTENDANCE_PLANNING base, which with "PRD" is
         * ".../api/unattendanceplanning".
         */
        var HR_UNATTENDANCE_PLANNING_UnattendanceType: String
            private set
        var HR_UNATTENDANCE_PLANNING_IsWorkDay: String
            private set
        var HR_UNATTENDANCE_PLANNING_EndDate: String
            private set
        var HR_UNATTENDANCE_PLANNING_LeaveStockPlanning: String
            private set
        var HR_UNATTENDANCE_PLANNING_GetPreviousDocumentApprovalLeave: String
            private set
        var HR_UNATTENDANCE_PLANNING_GetUnattendancePlanning: String
            private set
        var HR_UNATTENDANCE_PLANNING_CreateUnattendancePlanning: String
            private set
        var HR_UNATTENDANCE_PLANNING_UpdateUnattendancePlanning: String
            private set
        var HR_UNATTENDANCE_PLANNING_GetUnattendanceTransactionHistory: String
            private set
        var HR_UNATTENDANCE_PLANNING_GetUnattendancePlanningByDocNum: String
            private set

        /** ------------------------------------ OvertimePlanning ------------------------------------------ **/
        val HR_OVERTIME_PLANNING: String = HR_SERVER + "overtimeplanning"
        /**
         * Overtime names follow the same bare-string pattern; the base declared just above
         * resolves to ".../api/overtimeplanning".
         */
        var HR_OVERTIME_PLANNING_GetOvertimePlanning: String
            private set
        var HR_OVERTIME_PLANNING_GetOvertimePlanningByDocNum: String
            private set
        var HR_OVERTIME_PLANNING_LoadSupportingData: String
            private set
        var HR_OVERTIME_PLANNING_GetWorkTime: String
            private set
        var HR_OVERTIME_PLANNING_GetStartDate: String
            private set
        var HR_OVERTIME_PLANNING_GetEndDate: String
            private set
        var HR_OVERTIME_PLANNING_CreateOvertimePlanning: String
            private set
        var HR_OVERTIME_PLANNING_UpdateOvertimePlanning: String
            private set

        /** ------------------------------------ BenefitTransaction ------------------------------------------ **/
        val HR_BENEFIT_TRANSACTION: String = HR_SERVER + "benefittransaction"
        var HR_BENEFIT_TRANSACTION_GetCurrency: String
            private set
        var HR_BENEFIT_TRANSACTION_GetDiagnose: String
            private set
        var HR_BENEFIT_TRANSACTION_GetTransactionType: String
            private set
        var HR_BENEFIT_TRANSACTION_GetListOfFamily: String
            private set
        var HR_BENEFIT_TRANSACTION_CheckClaimAndValidation: String
            private set
        var HR_BENEFIT_TRANSACTION_CheckRemainingPlafont: String
            private set
        var HR_BENEFIT_TRANSACTION_CreateBenefitTransaction: String
            private set
        var HR_BENEFIT_TRANSACTION_UpdateBenefitTransaction: String
            private set
        var HR_BENEFIT_TRANSACTION_GetListBenefitTransaction: String
            private set
        var HR_BENEFIT_TRANSACTION_GetListBenefitTransactionDetail: String
            private set

        /** ------------------------------------ TravelRequest ------------------------------------------ **/
        val HR_TRAVEL_REQUEST: String = HR_SERVER + "travelrequest"
        /**
         * The largest group; every entry is still just a name, assigned one by one in the second
         * init block, so adding a property here without assigning it there fails to compile.
         */
        var HR_TRAVEL_REQUEST_LoadSupportingDataWhenCreate: String
            private set
        var HR_TRAVEL_REQUEST_CheckIfAllowAddDestination: String
            private set
        var HR_TRAVEL_REQUEST_GetTripAdvDestination: String
            private set
        var HR_TRAVEL_REQUEST_GetRateExpense: String
            private set
        var HR_TRAVEL_REQUEST_GetListTravelRequestMain: String
            private set
        var HR_TRAVEL_REQUEST_GetListTravelRequestDetail: String
            private set
        var HR_TRAVEL_REQUEST_GetListTravelRequestAllDetailByDocNum: String
            private set
        var HR_TRAVEL_REQUEST_CreateTravelRequest: String
            private set
        var HR_TRAVEL_REQUEST_UpdateTravelRequest: String
            private set
        var HR_TRAVEL_REQUEST_ValidationAllTicketToUpdatedWhenStatusHasApproved: String
            private set
        var HR_TRAVEL_REQUEST_GetCountTicketing: String
            private set
        var HR_TRAVEL_REQUEST_GetListTicketing: String
            private set
        var HR_TRAVEL_REQUEST_GetPlaneTicketDetail: String
            private set
        var HR_TRAVEL_REQUEST_GetListTravelRequestTrainTicket: String
            private set
        var HR_TRAVEL_REQUEST_GetListTravelRequestBusTicket: String
            private set
        var HR_TRAVEL_REQUEST_GetListTravelRequestAccomodation: String
            private set
        var HR_TRAVEL_REQUEST_HeadApprovePlaneTicket: String
            private set
        var HR_TRAVEL_REQUEST_HeadApproveAccomodation: String
            private set
        var HR_TRAVEL_REQUEST_AgreedToIssuePlaneTicket: String
            private set
        var HR_TRAVEL_REQUEST_AgreedToIssueTrainTicket: String
            private set
        var HR_TRAVEL_REQUEST_AgreedToIssueBusTicket: String
            private set
        var HR_TRAVEL_REQUEST_AgreedToIssueAccommodationTicket: String
            private set
        var HR_TRAVEL_REQUEST_CheckRateHotel: String
            private set

        /** ------------------------------------ Approval ------------------------------------------ **/
        val HR_APPROVAL: String = HR_SERVER + "approval"
        /**
         * These names differ only in their short suffixes; each is its own string literal in the
         * second init block, with no shared prefix built in code, so a mistyped suffix still
         * compiles.
         */
        var HR_APPROVAL_GetDataApprovalALL: String
            private set
        var HR_APPROVAL_GetDataApprovalUPL: String
            private set
        var HR_APPROVAL_GetDataApprovalOVP: String
            private set
        var HR_APPROVAL_GetDataApprovalBEN: String
            private set
        var HR_APPROVAL_GetDataApprovalTRQ: String
            private set
        var HR_APPROVAL_Approval: String
            private set
        var HR_APPROVAL_GetDetailDocumentCCP: String
            private set
        var HR_APPROVAL_GetDetailDocumentOST: String
            private set

        /** ------------------------------------ Notification ------------------------------------------ **/
        val HR_NOTIFICATION: String = HR_SERVER + "notification"
        /**
         * Notification names are bare strings tied to the HR_NOTIFICATION base
         * (".../api/notification"); they are separate from the HR_NOTIF_ addresses below, which
         * use a different host.
         */
        var HR_NOTIFICATION_GetListNotification: String
            private set
        var HR_NOTIFICATION_GetNotificationByID: String
            private set
        var HR_NOTIFICATION_MarkAsReadAndUnread: String
            private set
        var HR_NOTIFICATION_DeleteNotification: String
            private set
        var HR_NOTIFICATION_GetListNotice: String
            private set
        var HR_NOTIFICATION_GetMenuNotice: String
            private set

        /** ------------------------------------ PayrollSlip ------------------------------------------ **/
        val HR_PAYROLL_SLIP: String = HR_SERVER + "payrollslip"
        var HR_PAYROLL_SLIP_ValidateResendPayrollSlip: String
            private set
        var HR_PAYROLL_SLIP_GetListPayrollSlipDetail: String
            private set
        var HR_PAYROLL_SLIP_GeneratePDFPayrollSlip: String
            private set
        var HR_PAYROLL_SLIP_DownloadPDFPayrollSlip: String
            private set
        var HR_PAYROLL_SLIP_DownloadChangePasswordGuide: String
            private set
        var HR_PAYROLL_SLIP_ResetPayrollSlipPassword: String
            private set
        var HR_PAYROLL_SLIP_ChangePayrollSlipPassword: String
            private set
        var HR_PAYROLL_SLIP_SendNotifDefaultPass: String
            private set
        var HR_PAYROLL_SLIP_GetListTaxFormDetail: String
            private set
        var HR_PAYROLL_SLIP_GeneratePDFTaxForm: String
            private set

        /** ------------------------------------ WCS PayrollSlip ------------------------------------------ **/
        val WCS_PAYROLL_SLIP: String = WCS_SERVER + "payrollslipwcs"

        /** ------------------------------------ Absence ------------------------------------------ **/
        val HR_ABSENCE: String = HR_SERVER + "absence"
        var HR_ABSENCE_GetDateNow: String
            private set
        var HR_ABSENCE_ValidationAbsence: String
            private set
        var HR_ABSENCE_CreateAbsence: String
            private set
        var HR_ABSENCE_GetListAbsence: String
            private set
        var HR_ABSENCE_GetListAbsenceNew: String
            private set
        var HR_ABSENCE_GetAbsenceLast5Days: String
            private set
        var HR_ABSENCE_UploadFotoAbsence: String
            private set
        var HR_ABSENCE_InsertLocationLog: String
            private set


        /** ------------------------------------ Notif ------------------------------------------ **/
        var HR_NOTIF_URL: String
            /**
             * Unlike the HR and WCS values, these addresses ignore the environment string: they
             * always use the same notification host, and all but the socket address are built from
             * HR_NOTIF_URL in the second init block.
             */
            private set
        var HR_NOTIF_Message: String
            private set
        var HR_NOTIF_Message_Unread: String
            private set
        var HR_NOTIF_Usercheck: String
            private set
        var HR_NOTIF_ActionApproval: String
            private set
        /**
         * Points at a separate host and port rather than being derived from HR_NOTIF_URL.
         */
        var HR_NOTIF_Socket: String
            private set

        /**
         * Declared without an initializer, so it is assigned exactly once, at the end of the
         * second init block, from the platform's Build fields.
         */
        val DEVICE_NAME: String

        /**
         * Runs after every declaration above it and must assign every property declared without an
         * initializer between the two init blocks; Kotlin rejects a property that is never
         * assigned.
         */
        init {
            // Each value repeats its property's suffix, but the two are independent: renaming a
            // property leaves the string that is sent unchanged.
            HR_EMPLOYEE_Login = "Login"
            HR_EMPLOYEE_Logout = "Logout"
            HR_EMPLOYEE_UpdateLoginTimeWhenOpenTheApplication = "UpdateLoginTimeWhenOpenTheApplication"
            HR_EMPLOYEE_GetEmpData = "GetEmpData"
            HR_EMPLOYEE_UpdatePMTelpEmployee = "UpdatePMTelpEmployee"
            HR_EMPLOYEE_UpdateAcceptWaNotif = "UpdateAcceptWaNotif"
            HR_EMPLOYEE_AccountType = "AccountType"
            HR_EMPLOYEE_ChangePasswordNonAd = "ChangePasswordNonAd"
            HR_UNATTENDANCE_PLANNING_UnattendanceType = "UnattendanceType"
            HR_UNATTENDANCE_PLANNING_IsWorkDay = "IsWorkDay"
            HR_UNATTENDANCE_PLANNING_EndDate = "EndDate"
            HR_UNATTENDANCE_PLANNING_LeaveStockPlanning =
                "LeaveStockPlanning"
            HR_UNATTENDANCE_PLANNING_GetPreviousDocumentApprovalLeave =
                "GetPreviousDocumentApprovalLeave"
            HR_UNATTENDANCE_PLANNING_GetUnattendancePlanning =
                "GetUnattendancePlanning"
            HR_UNATTENDANCE_PLANNING_CreateUnattendancePlanning =
                "CreateUnattendancePlanning"
            HR_UNATTENDANCE_PLANNING_UpdateUnattendancePlanning =
                "UpdateUnattendancePlanning"
            HR_UNATTENDANCE_PLANNING_GetUnattendanceTransactionHistory =
                "GetUnattendanceTransactionHistory"
            HR_UNATTENDANCE_PLANNING_GetUnattendancePlanningByDocNum =
                "GetUnattendancePlanningByDocNum"
            HR_OVERTIME_PLANNING_GetOvertimePlanning =
                "GetOvertimePlanning"
            HR_OVERTIME_PLANNING_GetOvertimePlanningByDocNum =
                "GetOvertimePlanningByDocNum"
            HR_OVERTIME_PLANNING_LoadSupportingData =
                "LoadSupportingData"
            HR_OVERTIME_PLANNING_GetWorkTime =
                "GetWorkTime"
            HR_OVERTIME_PLANNING_GetStartDate =
                "GetStartDate"
            HR_OVERTIME_PLANNING_GetEndDate =
                "GetEndDate"
            HR_OVERTIME_PLANNING_CreateOvertimePlanning =
                "CreateOvertimePlanning"
            HR_OVERTIME_PLANNING_UpdateOvertimePlanning =
                "UpdateOvertimePlanning"
            HR_BENEFIT_TRANSACTION_GetCurrency = "GetCurrency"
            HR_BENEFIT_TRANSACTION_GetDiagnose = "GetDiagnose"
            HR_BENEFIT_TRANSACTION_GetTransactionType =
                "GetTransactionType"
            HR_BENEFIT_TRANSACTION_GetListOfFamily =
                "GetListOfFamily"
            HR_BENEFIT_TRANSACTION_CheckClaimAndValidation =
                "CheckClaimAndValidation"
            HR_BENEFIT_TRANSACTION_CheckRemainingPlafont =
                "CheckRemainingPlafont"
            HR_BENEFIT_TRANSACTION_CreateBenefitTransaction =
                "CreateBenefitTransaction"
            HR_BENEFIT_TRANSACTION_UpdateBenefitTransaction =
                "UpdateBenefitTransaction"
            HR_BENEFIT_TRANSACTION_GetListBenefitTransaction =
                "GetListBenefitTransaction"
            HR_BENEFIT_TRANSACTION_GetListBenefitTransactionDetail =
                "GetListBenefitTransactionDetail"
            HR_TRAVEL_REQUEST_LoadSupportingDataWhenCreate =
                "LoadSupportingDataWhenCreate"
            HR_TRAVEL_REQUEST_CheckIfAllowAddDestination =
                "CheckIfAllowAddDestination"
            HR_TRAVEL_REQUEST_GetTripAdvDestination =
                "GetTripAdvDestination"
            HR_TRAVEL_REQUEST_GetRateExpense =
                "GetRateExpense"
            HR_TRAVEL_REQUEST_GetListTravelRequestMain =
                "GetListTravelRequestMain"
            HR_TRAVEL_REQUEST_GetListTravelRequestDetail =
                "GetListTravelRequestDetail"
            HR_TRAVEL_REQUEST_GetListTravelRequestAllDetailByDocNum =
                "GetListTravelRequestAllDetailByDocNum"
            HR_TRAVEL_REQUEST_CreateTravelRequest =
                "CreateTravelRequest"
            HR_TRAVEL_REQUEST_UpdateTravelRequest =
                "UpdateTravelRequest"
            HR_TRAVEL_REQUEST_ValidationAllTicketToUpdatedWhenStatusHasApproved =
                "ValidationAllTicketToUpdatedWhenStatusHasApproved"
            HR_TRAVEL_REQUEST_GetCountTicketing =
                "GetCountTicketing"
            HR_TRAVEL_REQUEST_GetListTicketing =
                "GetListTicketing"
            HR_TRAVEL_REQUEST_GetPlaneTicketDetail =
                "GetPlaneTicketDetail"
            HR_TRAVEL_REQUEST_GetListTravelRequestTrainTicket =
                "GetListTravelRequestTrainTicket"
            HR_TRAVEL_REQUEST_GetListTravelRequestBusTicket =
                "GetListTravelRequestBusTicket"
            HR_TRAVEL_REQUEST_GetListTravelRequestAccomodation =
                "GetListTravelRequestAccomodation"
            HR_TRAVEL_REQUEST_HeadApprovePlaneTicket =
                "HeadApprovePlaneTicket"
            HR_TRAVEL_REQUEST_HeadApproveAccomodation =
                "HeadApproveAccomodation"
            HR_TRAVEL_REQUEST_AgreedToIssuePlaneTicket =
                "AgreedToIssuePlaneTicket"
            HR_TRAVEL_REQUEST_AgreedToIssueTrainTicket =
                "AgreedToIssueTrainTicket"
            HR_TRAVEL_REQUEST_AgreedToIssueBusTicket =
                "AgreedToIssueBusTicket"
            HR_TRAVEL_REQUEST_AgreedToIssueAccommodationTicket =
                "AgreedToIssueAccommodationTicket"
            HR_TRAVEL_REQUEST_CheckRateHotel = "CheckRateHotel"
            HR_APPROVAL_GetDataApprovalALL = "GetDataApprovalALL"
            HR_APPROVAL_GetDataApprovalUPL = "GetDataApprovalUPL"
            HR_APPROVAL_GetDataApprovalOVP = "GetDataApprovalOVP"
            HR_APPROVAL_GetDataApprovalBEN = "GetDataApprovalBEN"
            HR_APPROVAL_GetDataApprovalTRQ = "GetDataApprovalTRQ"
            HR_APPROVAL_Approval = "Approval"
            HR_APPROVAL_GetDetailDocumentCCP = "GetDetailDocumentCCP"
            HR_APPROVAL_GetDetailDocumentOST = "GetDetailDocumentOST"
            HR_NOTIFICATION_GetListNotification =
                "GetListNotification"
            HR_NOTIFICATION_GetNotificationByID =
                "GetNotificationByID"
            HR_NOTIFICATION_MarkAsReadAndUnread =
                "MarkAsReadAndUnread"
            HR_NOTIFICATION_DeleteNotification =
                "DeleteNotification"
            HR_NOTIFICATION_GetListNotice = "GetListNotice"
            HR_NOTIFICATION_GetMenuNotice = "GetMenuNotice"
            HR_PAYROLL_SLIP_ValidateResendPayrollSlip =
                "ValidateResendPayrollSlip"
            HR_PAYROLL_SLIP_GetListPayrollSlipDetail =
                "GetListPayrollSlipDetail"
            HR_PAYROLL_SLIP_GeneratePDFPayrollSlip =
                "GeneratePDFPayrollSlip"
            HR_PAYROLL_SLIP_DownloadPDFPayrollSlip =
                "DownloadPDFPayrollSlip"
            HR_PAYROLL_SLIP_DownloadChangePasswordGuide =
                "DownloadChangePasswordGuide"
            HR_PAYROLL_SLIP_ResetPayrollSlipPassword =
                "ResetPayrollSlipPassword"
            HR_PAYROLL_SLIP_ChangePayrollSlipPassword =
                "ChangePayrollSlipPassword"
            HR_PAYROLL_SLIP_SendNotifDefaultPass =
                "SendNotifDefaultPass"
            HR_PAYROLL_SLIP_GetListTaxFormDetail =
                "GetListTaxFormDetail"
            HR_PAYROLL_SLIP_GeneratePDFTaxForm =
                "GeneratePDFTaxForm"
            HR_ABSENCE_GetDateNow = "GetDateNow"
            HR_ABSENCE_ValidationAbsence = "ValidationAbsence"
            HR_ABSENCE_CreateAbsence = "CreateAbsence"
            HR_ABSENCE_GetListAbsence = "GetListAbsence"
            HR_ABSENCE_GetListAbsenceNew = "GetListAbsenceNew"
            HR_ABSENCE_GetAbsenceLast5Days =
                "GetAbsenceLast5Days"
            HR_ABSENCE_UploadFotoAbsence =
                "UploadFotoAbsence"
            HR_ABSENCE_InsertLocationLog =
                "InsertLocationLog"
            // Must come before the next four assignments, which read HR_NOTIF_URL to build their
            // addresses.
            HR_NOTIF_URL = "https://notify-bot.example"
            HR_NOTIF_Message = HR_NOTIF_URL + "/api/Message"
            HR_NOTIF_Message_Unread = HR_NOTIF_URL + "/api/Message/unread"
            HR_NOTIF_Usercheck = HR_NOTIF_URL + "/api/User/set"
            HR_NOTIF_ActionApproval = HR_NOTIF_URL + "/api/Event/action"
            HR_NOTIF_Socket = "https://notify-socket.example:3000"
            // Joins manufacturer, model and device, upper-cased with the device's default locale,
            // then the SDK level in parentheses; for example "acme", "x1", "x1dev" and 33 give
            // "ACME X1 X1DEV (33)". Because the default locale is used, the upper-cased text can
            // change with the device's language setting.
            DEVICE_NAME =
                Build.MANUFACTURER.uppercase(Locale.getDefault()) + " " + Build.MODEL.uppercase(
                    Locale.getDefault()
                ) + " " + Build.DEVICE.uppercase(Locale.getDefault()) + " (" + Build.VERSION.SDK_INT + ")"
        }
    }
}
