/*
 * Defines the string identifiers of the app's fragments as constants, so fragment names are passed
 * and compared as these exact values. The class holds only constants and has no behaviour.
 */
package model;

public class FragmentType {
    /**
     * Each value is a plain String, so checks against it must use equals, and the match is
     * case-sensitive.
     */
    public static final String MAIN_MENU = "MainMenuFragment";
    public static final String NEW_WORKER = "NewWorkerFragment";
    public static final String SELECTED_WORKERS = "SelectedWorkersFragment";
    public static final String SERVER_SETTINGS = "ServerSettingsFragment";
    public static final String NAVES_LIST = "NavesListFragment";
    public static final String ERROR_REPORT = "ErrorFragment";
    public static final String SELECT_GROUP = "SelectGroupFragment";
    public static final String CREATE_GROUPS = "CreateGroupsFragment";
    public static final String GROUP_INFO = "GroupInfoFragment";
    public static final String WORKER_INFO = "WorkerInfoFragment";
    public static final String WORKERS_LIST = "WorkersListFragment";
    /**
     * The value is spelled as it stands here and must match exactly wherever it is compared.
     */
    public static final String VIEW_GROUP_WORKERS = "VievGroupWorkersFragment";
    /**
     * The constant name and its value differ; code that receives the value sees the
     * SelectBTDeviceFragment string, not the constant name.
     */
    public static final String SELECT_WEIGHT = "SelectBTDeviceFragment";
    public static final String ADD_TO_GROUP = "AddWorkersToGroupFragment";
    public static final String ADVANCED_SERVER_SETTINGS = "AdvServerSettingsFragment";
    public static final String SELECT_PROFILE = "SelectProfileFragment";
    public static final String DATA_EXCHANGE_MENU = "DataExchangeMenuFragment";
    public static final String SELECT_REGISTRATION_POINT_VIEW = "SelectRegistrationPointFragment";
    public static final String REGISTRATION_POINT = "RegistrationPointFragment";
    public static final String REGISTER_TIME = "RegTimeFragment";
    public static final String MANAGE_GROUPS = "ManageGroupsFragment";
    public static final String EDIT_DATA_MENU = "EditDataMenuFragment";
    public static final String EDIT_COLLECTED_DATA = "EditCollectedDataFragment";
    public static final String EDIT_COLLECTED_DATA_MODIFY = "EditCollectedDataModifyFragment";
    public static final String EDIT_DATE_TIME_ACTION_GROUP = "EditDateTimeActionGroupFragment";
    public static final String EDIT_DATE_TIME_ACTION = "EditDateTimeActionFragment";
    public static final String EDIT_TIMES = "EditTimesFragment";
    public static final String EDIT_CROPS = "EditCropsFragment";
    public static final String PREFERENCES = "PreferenceFragment";
    public static final String REGISTER_BOXES = "RegisterBoxesFragment";
    public static final String TOOLS_VIEW = "ToolsViewFragment";
    public static final String CONFIRM = "ConfirmFragment";
    public static final String ASSIGN_ROW = "AssignRowFragment";
    /**
     * This constant's name also differs from its value, so search by the value when tracing where
     * it is used.
     */
    public static final String DICTIONARY_ITEMS = "SelectDictItemFragment";
    public static final String EDIT_CROPS_DIFF = "EditCropsDiffFragment";
    public static final String GROUP_EDIT_TIMES = "GroupEditTimesFragment";
    public static final String MENU_INFO = "MenuInfoFragment";
    public static final String SETTINGS = "SettingsMenuFragment";
    /**
     * This value begins with a lowercase letter, unlike the others, and a comparison written with
     * a capital would not match it.
     */
    public static final String GET_NEW = "getNewFragment";
    public static final String BOX_INFO = "BoxInfoFragment";
    public static final String DROP_DATA = "DropDataFragment";
    public static final String CHANGE_PRICING = "ChangePricingFragment";
    public static final String ROW_INFO = "RowInfoFragment";
    /**
     * Every value in this class is distinct, so a received string matches at most one constant.
     */
    public static final String CLASS_CONFIGURATION = "ClassConfigurationFragment";
}
