/*
 * Defines server addresses as static strings, each made by appending a path to one base address
 * built from HTTPS and HOST. Every member is static, so callers read them without an instance, for
 * example URLs.loginUrl. The base is computed once when the class initializes, so the addresses
 * stay fixed for the life of the process. Most endpoint paths start with index.php/home/index/ or
 * admin.php/index/.
 */
package net.belmeria.app.bean;

import java.io.Serializable;

/**
 * 应用程序URL管理类
 */
public class URLs implements Serializable {

	public final static String HTTP = "http://";
    public final static String HTTPS = "https://";

	/**
	 * HOST is public and not final, but reassigning it after class initialization changes nothing
	 * else here, because URL_API_HOST and every address built on it have already been computed
	 * from its earlier value.
	 */
	public static String HOST = "api.example";

	private static final String URL_SPLITTER = "/";
	private static final String URL_UNDERLINE = "_";

	private static final String URL_API_HOST = HTTPS+HOST+"/";

    public static String pic_file = URL_API_HOST+ "ThinkPHP/";
    public static String web_file = URL_API_HOST+ "uploadfile/work/";
    public static String article_file = URL_API_HOST+ "uploadfile/article/";
	// 登录验证
	public final static String loginUrl = URL_API_HOST + "index.php/home/index/login";
	public final static String getcodeUrl = URL_API_HOST + "index.php/home/index/getCode";
	public final static String sendcodeUrl = URL_API_HOST + "index.php/home/index/pipeiCode";
	/**
	 * sendPassUrl and register below resolve to the same address, so either constant reaches the
	 * same endpoint.
	 */
	public final static String sendPassUrl = URL_API_HOST + "index.php/home/index/register";
	public final static String sendNewPassUrl = URL_API_HOST + "index.php/home/index/forget_pwd";

	/**
	 * Constant names do not always echo their paths; getSel_type, for example, maps to WorkList.
	 * Match endpoints by their path strings rather than by constant names.
	 */
	public final static String getProject = URL_API_HOST+"admin.php/index/indexlist";
	public final static String getWorker = URL_API_HOST+"admin.php/index/workers";
	public final static String getSel_type = URL_API_HOST+"admin.php/index/WorkList";
	public final static String register = URL_API_HOST+"index.php/home/index/register";

	public final static String getProjDetail = URL_API_HOST+"admin.php/index/Detailed";
	public final static String getworktype_personcnt = URL_API_HOST+"admin.php/index/ProjectsNum";
	public final static String putproj = URL_API_HOST+"admin.php/index/Release";

	public final static String getWorkerDetail = URL_API_HOST+"admin.php/index/DetailedResume";

	public final static String getFmDetail = URL_API_HOST+"admin.php/index/ForemanResumeDetailed";

	public final static String getworktype_workage = URL_API_HOST+"admin.php/index/WorktypeAge";
	public final static String getfmworktype = URL_API_HOST+"admin.php/index/GoodWork";
	public final static String addFmResume = URL_API_HOST+"admin.php/index/ForemanResume";
	public final static String addWorkerResume = URL_API_HOST+"admin.php/index/WorkerResume";
	public final static String goCollectProj = URL_API_HOST+"admin.php/index/WorkerCollect";
	public final static String getCollectProj = URL_API_HOST+"admin.php/index/WorkerCollectList";

	public final static String goCollectWorker = URL_API_HOST+"admin.php/index/ForemanCollect";
	public final static String getCollectWorker = URL_API_HOST+"admin.php/index/ForemanCollectList";

	public final static String getmyPorj = URL_API_HOST+"admin.php/index/ForemanProjectList";
	public final static String goInviteWorker = URL_API_HOST+"admin.php/index/Invite";

	public final static String goApplyProj = URL_API_HOST+"admin.php/index/Application";
	public final static String goFmCall = URL_API_HOST+"admin.php/index/ForemanCall";
	public final static String goWorkerCall = URL_API_HOST+"admin.php/index/WorkerCall";

	public final static String goWorkerInvite = URL_API_HOST+"admin.php/index/InviteList";
	public final static String gofmApply = URL_API_HOST+"admin.php/index/ApplicationList";

	public final static String getReferDetail = URL_API_HOST+"index.php/home/index/getUrlById";
	public final static String getNoticeList = URL_API_HOST+"index.php/home/index/getNotice";
	public final static String getsysNoticeDetail = URL_API_HOST+"index.php/home/index/getsysNoticeDetail";
	public final static String getSysNoticeChangeStatu = URL_API_HOST+"index.php/home/index/getSysNoticeChangeStatu";
	public final static String getNoticeChangeStatu = URL_API_HOST+"index.php/home/index/getNoticeChangeStatu";
	public final static String getInfoListByClassId = URL_API_HOST + "index.php/home/index/getInfoListByClassId";
	public final static String RequestAndApply = URL_API_HOST + "admin.php/index/RequestAndApply";
	public final static String Consults = URL_API_HOST + "admin.php/index/Consults";
	public final static String Feedback = URL_API_HOST + "admin.php/index/Feedback";

	//nearby:
	public final static String LonAndLat = URL_API_HOST + "admin.php/index/LonAndLat";
	public final static String getNearProj = URL_API_HOST + "admin.php/index/DistanceProj";
	public final static String getNearWorker = URL_API_HOST + "admin.php/index/DistanceWorker";
	public final static String Movement = URL_API_HOST + "admin.php/index/Movement";
	/**
	 * Logout uses the index.php/home/index/ prefix even though the entries around it use
	 * admin.php/index/.
	 */
	public final static String Logout = URL_API_HOST + "index.php/home/index/Logout";



	public final static String goUpdateType = URL_API_HOST + "admin.php/index/ChangeStatus";

	public final static String HaveActive = URL_API_HOST + "admin.php/index/HaveActive";
	public final static String LotteryDraw = URL_API_HOST + "admin.php/index/LotteryDraw";
	public final static String WinPrizeNews = URL_API_HOST + "admin.php/index/WinPrizeNews";
	public final static String DuiJiangList = URL_API_HOST + "admin.php/index/DuiJiangList";
	public final static String Winning = URL_API_HOST + "admin.php/index/Winning";
	public final static String todayWin = URL_API_HOST + "admin.php/index/todayWin";
	public final static String LotteryRules = URL_API_HOST + "admin.php/index/LotteryRules";
	/**
	 * The names getdataurl and postdataurl do not match their paths, getCommentByProjId and
	 * getInputDisContent, so trace server calls by path.
	 */
	public final static String getdataurl = URL_API_HOST + "index.php/home/index/getCommentByProjId";
	public final static String postdataurl = URL_API_HOST + "index.php/home/index/getInputDisContent";
	public final static String CommonCode = URL_API_HOST + "index.php/home/index/CommonCode";

	public final static String PlantLayout = URL_API_HOST + "admin.php/index/PlantLayout";
	public final static String WifiLayout = URL_API_HOST + "admin.php/index/WifiLayout";

	public final static String TrainList = URL_API_HOST + "admin.php/index/Train";
	public final static String TrainNew = URL_API_HOST + "admin.php/index/TrainNew";
	/**
	 * TrainDetail is the one endpoint under admin.php/TrainWebIndex/ rather than admin.php/index/,
	 * so it would not follow a bulk edit of that prefix.
	 */
	public final static String TrainDetail = URL_API_HOST + "admin.php/TrainWebIndex/TrainDetail";
	public final static String CompleteExam = URL_API_HOST + "admin.php/index/CompleteExam";
	public final static String SingleChoice = URL_API_HOST + "admin.php/index/SingleChoice";
	public final static String MultipleChoice = URL_API_HOST + "admin.php/index/MultipleChoice";
	public final static String panduanChoice = URL_API_HOST + "admin.php/index/panduanChoice";

	public final static String AnswersResults = URL_API_HOST + "admin.php/index/AnswersResults";
	public final static String AnswerOfWork = URL_API_HOST + "admin.php/index/AnswerOfWork";
	public final static String AnswerRule = URL_API_HOST + "admin.php/index/AnswerRule";

	/**
	 * These addresses are final, but they are not compile-time constants, because they depend on
	 * HOST, which is not final. Each value is computed at class initialization instead of being
	 * inlined into the classes that use it.
	 */
	public final static String IndexNewData = URL_API_HOST + "admin.php/index/IndexNewData";

}
