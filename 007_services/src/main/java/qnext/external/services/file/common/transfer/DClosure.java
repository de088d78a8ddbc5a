package qnext.external.services.file.common.transfer;

// Empty helper class without members.
class DClosure {}
