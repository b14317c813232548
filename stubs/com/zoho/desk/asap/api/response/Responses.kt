/*
 * Stand-in for the help-desk SDK's response models (not served by any registry here). Only the
 * fields that some code reads are kept; the other models are empty.
 */
package com.zoho.desk.asap.api.response

class ASAPConfiguration {
    /** The portal's address, ending in "/", that the SDK's API calls go to. */
    var domain: String? = null
}

class ASAPAttachmentUploadResponse {
    var id: String = ""
}

class Ticket {
    var id: String = ""
}

class ASAPAccounts
class ASAPAttachmentsList
class ASAPBadges
class ASAPCommunityUser
class ASAPContact
class ASAPContacts
class ASAPGameAchievement
class ASAPScoreBoards
class ASAPUser
class ASAPUserStatistics
class ASAPUsersList
class ArticleCommentsList
class CommunityCategoriesList
class CommunityCategory
class CommunityPreference
class CommunityTopic
class CommunityTopicComment
class DepartmentsList
class DeskTopicsList
class DeskUserProfile
class DeskUserProfileWrapper
class HCPreferences
class KBArticle
class KBArticlesList
class KBCategoriesList
class KBCategory
class KBPrevNextArticlesList
class LayoutRulesList
class Layouts
class ProductsList
class TicketComment
class TicketConversation
class TicketFieldsList
class TicketForm
class TicketResolution
class TicketTemplate
class TicketThread
class TicketThreads
class TicketsList
class ValidationRulesList
